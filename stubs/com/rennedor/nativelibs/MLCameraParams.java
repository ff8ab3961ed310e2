package com.rennedor.nativelibs;

/** Stand-in for the vendor library's camera parameter: the value that CmdSocket reads. */
public class MLCameraParams {
    public int cur;

    public MLCameraParams(int cur) {
        this.cur = cur;
    }
}
