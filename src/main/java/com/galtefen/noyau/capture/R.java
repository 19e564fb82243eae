package com.galtefen.noyau.capture;

public final class R {
    public static final class attr {
        /** Used to enable/disable showing a FPS message on the screen.
         <p>May be a boolean value, such as "<code>true</code>" or
         "<code>false</code>".
         */
        public static int show_fps=0x7f010000;
        /** Camera index
         */
        public static int camera_id=0x7f010001;
    }
    public static final class id {
        /** Back camera
         */
        public static int back=0x7f020001;
        /** Front camera
         */
        public static int front=0x7f020002;
        /** Any camera
         */
        public static int any=0x7f020000;
    }
    public static final class styleable {
        public static final int[] CameraBridgeViewBase = { 0x7f010000, 0x7f010001 };
        public static int CameraBridgeViewBase_show_fps = 0;
        public static int CameraBridgeViewBase_camera_id = 1;
    }
}
