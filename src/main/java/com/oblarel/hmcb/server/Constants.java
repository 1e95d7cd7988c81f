package com.oblarel.hmcb.server;

/**
 * 
 * The config Parameters related to server 
 *
 */
public class Constants {

    /**
     * Initial timeout for each request, in milliseconds.
     */
    public static final int TIMEOUT = 3000;
    /**
     * Retries after the first attempt.
     */
    public static final int MAX_RETRIES = 3;
    /**
     * Timeout multiplier per retry.
     */
    public static final int BACKOFF_MULT = 2;
    
}
