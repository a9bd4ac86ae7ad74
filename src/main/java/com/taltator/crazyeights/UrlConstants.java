package com.taltator.crazyeights;

/*
 * URL's of PLAY and AMAZ games
 * */
public class UrlConstants {
    /**
     * Package-private and not final, so classes in this package can read and reassign them.
     */
    static String GMG_PLAY_URL = "http://publisher.example/play";
    static String GMG_AMAZ_URL = "http://publisher.example/store";
}
