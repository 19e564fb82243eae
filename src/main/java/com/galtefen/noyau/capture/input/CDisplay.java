package com.galtefen.noyau.capture.input;

public class CDisplay {
    /** Taille de l'écran */
    public int w,h;
    /** orientation du téléphone */
    public int orientation;

}
