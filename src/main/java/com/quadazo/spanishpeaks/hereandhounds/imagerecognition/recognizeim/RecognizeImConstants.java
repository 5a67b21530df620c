package com.quadazo.spanishpeaks.hereandhounds.imagerecognition.recognizeim;

public class RecognizeImConstants {

    /**
     * recognizeIm client key & id
     */
    public static final Integer CLIENT_API_ID = null;
    public static final String CLIENT_API_KEY = null;


    /** Result code used when the bitmap is damaged. */
    public static final int RESULT_BMP_DAMAGED = 0b10000000;

}
