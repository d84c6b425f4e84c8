/*
 * Converts an OkHttp Response into a value of type T.
 */
package net.elrolin.okhttp3;

import okhttp3.Response;

/**
 * @Description：解析数据
 */
public interface Parser<T> {
    T parse(Response response);
}
