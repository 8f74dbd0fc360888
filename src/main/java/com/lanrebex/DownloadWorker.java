/*
 * Downloads urls from a queue shared with other workers, each worker on its own thread, until the
 * queue is empty. run takes each url through pollUrl, which locks the queue, and passes it to
 * downloadFile. downloadFile saves the body under the base directory, retries once on
 * ResponseException and returns a record of the attempt. run keeps each record in messages, and a
 * final failure also goes to exceptions. DownloadManager reads isRunning and both lists from
 * another thread.
 */
package com.lanrebex;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class DownloadWorker extends Thread {

    private UserAgent agent;

    private ArrayDeque<String> urlQueue;

    private String baseDir;

    private List<ResponseException> exceptions;

    private List<String> messages;
    
    /**
     * Volatile so that the false written by run, once the queue is empty, is seen by other threads
     * calling isRunning.
     */
    private volatile boolean running = true;

    
	public DownloadWorker(UserAgent userAgent, ArrayDeque<String> urlQueue, String baseDir){
    	this.agent = userAgent;
        this.urlQueue = urlQueue;
        this.baseDir = baseDir;
        exceptions = new ArrayList<ResponseException>();
        messages = new ArrayList<String>();
	}
	
    public final List<ResponseException> getExceptions() {
        return exceptions;
    }

    public final List<String> getMessages() {
        return messages;
    }
    
    public final boolean isRunning() {
        return this.running;
    }

    // the queue is shared by all workers, so lock on the queue itself
    private String pollUrl() 
    {
        synchronized (urlQueue) {
            return urlQueue.pollFirst();
        }
    }
    
    
	@Override 
	public final void run() {
		try {
	           
	        // pollFirst gives null on an empty queue, which ends the loop; the try wraps the whole
	        // loop, so any other exception escaping downloadFile also stops this worker.
	        while (running) {
            	String url = pollUrl();
            	if (url!=null) {

	            	String message = downloadFile(agent, baseDir, url, 1);
	            	if (agent.settings.showTravel) {
	            		System.out.println("download ended for " + url);
	            	}
            		if (message!=null) {
	        			messages.add(message);
            		}
            	} else {
            		running = false;
            	}
	        }
			
	    } catch (Exception e) {
	        // do nothing, swallow exceptions
	    }

	}	
	
 
    private String downloadFile(UserAgent agent, String baseDir, String url, int attempt) {
    	String statusCode = "null", startDate = "null", endDate = "null", fullPath = "null";
    	String exceptionObject = "null";
    	String contentType = "null";
    	
    	try {
    		File destFile = new File(baseDir + java.io.File.separator + Document.toFileSafeName(url));
        	
            // An existing file is skipped and gives null, so run keeps no record for that url.
            if (destFile.exists()) {
                return null;
            } 
	    	
	    	// Times are milliseconds since the epoch; on failure both stay "null" in the record.
	    	startDate = String.valueOf(new Date().getTime());
	    	agent.download(url, destFile);
	    	endDate = String.valueOf(new Date().getTime());
	    	fullPath = destFile.getAbsolutePath();

	    } catch(ResponseException responseException) {
	    	
	    	// Example: attempt 1 fails, so the url is tried again with attempt 2; if that fails
	    	// too, the record shows attempts: 2 and only the second exception is kept.
	    	if (attempt<2) {
	    		return downloadFile(agent, baseDir, url, attempt+1); // attempts a retry if the first try
	    	}

	    	HttpResponse response = responseException.getResponse();
	    	if (response!=null) {
	    		int status = response.getStatus();
	    		// A status of -1 leaves statusCode as "null".
	    		if (status!=-1) {
	    			statusCode = status+"";
	    		}
	    		
	    	    contentType = response.getHeader("Content-Type");
	    	    if (contentType==null) {
	    	    	contentType = "null";
	    	   	}
    	    }

	    	String errorMessage = responseException.getMessage();
			String errorReason = "Origin url: "+ url +
			  	 				", responseException message: " + errorMessage;

			 
			exceptionObject = "{ \"message\": \"" +errorReason+"\" }";
	    	
	    	addException(responseException);

	    }

    	// record of the download details for this url
		String message = "{ class:contentItem,\n" +
						 " requestUrl:\"" + url+"\",\n" +
						 " filePath:\"" + fullPath+"\",\n" +
						 " contentType:\"" + contentType+"\",\n" +
						 " downloadStartTime:" + startDate+",\n" +
						 " downloadEndTime:" + endDate+",\n" +
						 " statusCode:" + statusCode+",\n" +
						 " attempts: " + attempt + ",\n" +
						 " exception:" + exceptionObject + "}";
		
		return message;

    }
    
    private synchronized void addException(ResponseException e) 
    {
        exceptions.add(e);
    }
	
}
