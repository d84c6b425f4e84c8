/*
 * Base callback whose subclass's type argument decides how OkHttpClientManager parses the response
 * body.
 */
package net.elrolin.okhttp3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * 请求结果回调，在主线程调用。
 * 返回内容按类型参数 T 解析（fastjson），T 为 String 时原样给出；onAfter 在成功或失败之后都会调用。
 */
public abstract class MyResultCallback<T> {

    /**
     * Package-private so OkHttpClientManager can compare it with String.class.
     */
    Type mType;

    public MyResultCallback() {
        mType = getSuperclassTypeParameter(getClass());
    }

    /**
     * Looks only at the direct superclass. new MyResultCallback<Userinfor>() {} yields Userinfor,
     * while a subclass of the raw type yields String.class.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return String.class;
    }

    public void onResponse(T response) {
    }

    public void onError(Request request, Exception e) {
        e.printStackTrace();
    }

    public void onAfter() {
    }
}
