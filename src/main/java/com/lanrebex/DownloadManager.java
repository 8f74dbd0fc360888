/*
 * Runs a number of DownloadWorker threads over one shared url queue and gathers their results. The
 * constructor gives each worker its own user agent copy but the same queue and directory.
 * startAndJoin starts them all and blocks until they finish. Then getExceptions and getMessages
 * merge each worker's lists into lists kept here.
 */
package com.lanrebex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class DownloadManager {

	private Set<DownloadWorker> workers;

    private List<ResponseException> exceptions;

    private List<String> messages;

    
    /** Creates the pool of worker threads that share the url queue. */
    DownloadManager(int downloadThreads, UserAgent userAgent, ArrayDeque<String> urlQueue, String destinationDir){

    	// initialise workers pool based on thread parameter
    	workers = new HashSet<DownloadWorker>(downloadThreads);
   		// Zero threads leaves the set empty, so startAndJoin returns at once; a negative count has
   		// already thrown IllegalArgumentException in the HashSet constructor.
   		for (int i=0; i<downloadThreads; i++){
   			
	    	UserAgent ua = userAgent.copyOf(false); // separate copy of the user agent for each thread
	    		
    		DownloadWorker worker = new DownloadWorker(ua, urlQueue, destinationDir);
    		workers.add(worker);
    	}
    	
    	exceptions = new ArrayList<ResponseException>();
    	messages = new ArrayList<String>();
 

    }


    public final void startAndJoin(boolean cacheState){
         	
   		// Every worker is started before any join so downloads run in parallel; HashSet iteration
   		// leaves the start order unspecified.
   		for (DownloadWorker worker : workers) {
   			worker.start();
   		}
   		
   		for (DownloadWorker worker : workers) {
			try {
				worker.join();
			} catch (InterruptedException exception) {
				// wait until no worker is running any more
				boolean running;
   				// After an interrupted join, poll every worker's running flag each two seconds
   				// until none reports running, then go on joining the rest.
   				do {
   					running = false;
   					for (DownloadWorker threadWorker: workers) {
   						if(threadWorker.isRunning()) {
   		                    running = true;
   		                    break;
   						}
   					}
   					
   					if(running) {
   	   					try {
   	                        Thread.sleep(2000);
   	                    } catch (InterruptedException e) {
   	                        // do nothing
   	                    }
   					}
   					
  				} while (running);
			}

   		}
   		
    }
    
    
	/**
	 * Each call appends every worker's current exceptions to this same list again, so a second
	 * call holds them twice; getMessages behaves the same way.
	 */
	public final List<ResponseException> getExceptions() {
		for (DownloadWorker worker : workers) {
   			exceptions.addAll(worker.getExceptions());
        }
		
		return exceptions;
	}


	public final List<String> getMessages() {
		for (DownloadWorker worker : workers) {
   			messages.addAll(worker.getMessages());
        }
		
		return messages;
	}

	
}
