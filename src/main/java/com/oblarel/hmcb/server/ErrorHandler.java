/*
 * Maps request failures to short uppercase message constants. getErrorMessage first tries to read
 * the Volley response body as a JSON array and map the first entry's message code, then falls back
 * to the error's Volley subtype; any exception inside it yields UNKNOWN ERROR. getAuthErrorMessage
 * checks only the subtypes and, for any other Volley error that carries a response, returns the
 * raw body.
 */
package com.oblarel.hmcb.server;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oblarel.hmcb.Logger;

/**
 * 
 * The error handler to get the appropriate error
 * 
 */
public final class ErrorHandler {

    protected static final String INVALID_SCOPE = "INVALID SCOPE";

    private static final String NETWORK_ERROR = "NETWORK ERROR";

    private static final String SERVER_ERROR = "SERVER ERROR";

    private static final String CONNECTION_ERROR = "CONNECTION ERROR";

    private static final String AUTHENTICATION_FAILED = "AUTHENTICATION FAILED";

    private static final String AUTHORIZATION_FAILED = "AUTHORIZATION FAILED";

    private static final String REQUEST_TIMEDOUT = "REQUEST TIMEDOUT";

    private static final String PARSING_FAILED = "PARSING FAILED";

    private static final String INVALID_TOKEN = "INVALID TOKEN";

    private static final String INVALID_ARGUMENT = "INVALID ARGUMENT";

    private static final String UNKNOWN_ERROR = "UNKNOWN ERROR";

    public static String getErrorMessage(Context context, Exception error) {

    	try{
	        if (null != error) {
	            // A Volley error without a response, such as a timeout or no connection, is left to
	            // the type checks below.
	            if (error instanceof VolleyError) {
	                VolleyError volleyError = (VolleyError) error;
	                
	                if (volleyError.networkResponse != null) {

	                    // Decoded with the platform default charset.
	                    String body = new String(volleyError.networkResponse.data);

	            	    ObjectMapper mapper=new ObjectMapper();
	            	    // Unknown JSON properties are skipped instead of failing the read.
	            	    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
	            	    
	                    String message = "";
	            	    try{
				    		try {
				    			Logger.e(body);
				    			
				                // Only the first array element's message is used. A JSON null
				                // leaves message empty. An empty array makes errors[0] throw,
				                // which the outer catch absorbs, also leaving message empty.
				                Error[] errors = mapper.readValue(body, Error[].class);
				                if(errors != null) {
				                	message = errors[0].getMessage();
				                }
				    			
				    		}catch(JsonMappingException e){
				    			
				                e.printStackTrace(); 
				                
				               // A body of the wrong shape, such as a JSON object instead of an
				               // array, puts the mapper's own text into message, which is then
				               // compared against the codes below. Malformed JSON raises a
				               // different exception, caught further out, and message stays empty.
				               message = e.getMessage();
				            }
	            	    }catch(Exception e){
	            	    	e.printStackTrace();
	            	    }
	
	            	    try{
	            	    	Logger.e(message);
	            	        // Matching ignores case, so a first message of INVALID_TOKEN or
	            	        // invalid_token both give INVALID TOKEN. An empty or unmatched message
	            	        // falls through to the type checks below.
	            	        if (message.equalsIgnoreCase("access_denied")) {
	            	            return INVALID_TOKEN;
	            	        } else if (message.equalsIgnoreCase("invalid_token")) {
	            	            return INVALID_TOKEN;
	            	        } else if (message.equalsIgnoreCase("invalid_scope")) {
	            	            return INVALID_SCOPE;
	            	        } else if (message.equalsIgnoreCase("invalid_request")) {
	            	            return SERVER_ERROR;
	            	        } else if (message.equalsIgnoreCase("unauthorized_client")) {
	            	            return SERVER_ERROR;
	            	        } else if (message.equalsIgnoreCase("unsupported_response_type")) {
	            	            return SERVER_ERROR;
	            	        } else if (message.equalsIgnoreCase("access_denied")) {
	            	            return SERVER_ERROR;
	            	        } else if (message.equalsIgnoreCase("unsupported_response_type")) {
	            	            return SERVER_ERROR;
	            	        } else if (message.equalsIgnoreCase("server_error")) {
	            	            return SERVER_ERROR;
	            	        } else if (message.equalsIgnoreCase("temporarily_unavailable")) {
	            	            return SERVER_ERROR;
	            	        }
	            	    }catch(NullPointerException e){
	            	    	// A null message from the first element throws on equalsIgnoreCase and
	            	    	// lands here, so the type checks below still run.
	            	    	e.printStackTrace();
	            	    }                   
	                }
	            }
	
	            // Volley's NoConnectionError extends NetworkError, so it is checked first.
	            if (error instanceof NoConnectionError) {
	                return CONNECTION_ERROR;
	            } else if (error instanceof NetworkError) {
	                return NETWORK_ERROR;
	            } else if (error instanceof ServerError) {
	                return SERVER_ERROR;
	            } else if (error instanceof TimeoutError) {
	                return REQUEST_TIMEDOUT;
	            } else if (error instanceof AuthFailureError) {
	                return AUTHENTICATION_FAILED;
	            } else if (error instanceof ParseError) {
	                return PARSING_FAILED;
	            }
	        }
	
	        // Reached for a null error, or for an error that none of the checks match.
	        return UNKNOWN_ERROR;
    	
    	}catch(Exception e){
    		// Any unexpected exception during the mapping is swallowed, and the method answers
    		// UNKNOWN ERROR.
    		e.printStackTrace();
    	}
    	
    	return UNKNOWN_ERROR;
    }

    public static String getAuthErrorMessage(Context context, Exception error) {

        if (null != error) {
        	// The stack trace is printed for every non-null error before it is classified.
        	error.printStackTrace();
        	
            if (error instanceof NoConnectionError) {
                return CONNECTION_ERROR;
            } else if (error instanceof NetworkError) {
                return NETWORK_ERROR;
            } else if (error instanceof ServerError) {
                return SERVER_ERROR;
            } else if (error instanceof TimeoutError) {
                return REQUEST_TIMEDOUT;
            } else if (error instanceof AuthFailureError) {
                return AUTHENTICATION_FAILED;
            } else if (error instanceof ParseError) {
                return PARSING_FAILED;
            } else if(error instanceof VolleyError){
            	// Only a VolleyError that is none of the subtypes above reaches here, so a
            	// ServerError's body is never returned.
            	VolleyError volleyerr = (VolleyError) error;

                if (volleyerr.networkResponse != null) {
                    // The raw response body, in the default charset, becomes the message itself.
                    return new String(volleyerr.networkResponse.data);
                }
            }
        }

        // Also returned for a null error, or for a Volley error with no response.
        return UNKNOWN_ERROR;
    }

}
