// Stand-in for com.lzy.imagepicker.bean.ImageItem (an outside library that no registry serves).
// Only what the app reads: the picked picture's file path.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;
}
