package com.lanbelor.gwt.javascript.client.api;

import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import java.util.ArrayList;
import java.util.List;

public class AsyncIteratorUtil {
	
	/**
	 * Asks for the next value again only after the previous promise resolves, so values reach
	 * onNext in order and never overlap. Errors, or a null iterator, go to onError, and onDone is
	 * then never called.
	 */
	public static <T> void asyncIterate(
			final AsyncIterator<T> iterator, 
			final AsyncIteratorCallback<T> callback) {
		
		// Error if the given iterator is null
		if (iterator != null) {			
			
			// Request the next result from the iterator
    		Promise<AsyncIteratorPromiseResult<T>> next = iterator.next();
		 	
		 	next.then(asyncIteratorResult -> {
		 		
			 		// Get value and done
					T value = asyncIteratorResult.value;
					boolean done = asyncIteratorResult.done;
		 			
	    			// If done, call onDone callback method
					if (done) {
    					// Terminal call: no further next() is requested after this.
    					callback.onDone();
			    		
					} else {
						// Call onNext callback method with value
    					callback.onNext(value);

						// Continue the iteration with this method
				 		asyncIterate(iterator, callback);
	    			}	    			
	    			
	    			return null;
		    	})
		    	.catchException(error -> {
		    		if (error != null) {
		    			callback.onError(new Exception(error.toString())); 
		    		} else {
		    			callback.onError(new Exception("AsyncIterator - An unknown error occurred during the iteration."));
		    		}				
					
					return null;
				});					
			
		} else {
			callback.onError(new Exception("AsyncIterator - The given iterator is null"));
		}
		
	}	
	
	/**
	 * Collects all values into a single list that is passed to onDone. Null values are skipped, so
	 * the list may be shorter than the number of steps.
	 */
	public static <T> void asyncIterateCallbackOnDone(
			final AsyncIterator<T> iterator, 
			final AsyncIteratorOnDoneCallback<T> callback) {
		asyncIterateCallbackOnDone(iterator, new ArrayList<T>(0), callback);
	}
	
	protected static <T> void asyncIterateCallbackOnDone(
			final AsyncIterator<T> iterator, 
			final List<T> values,
			final AsyncIteratorOnDoneCallback<T> callback) {
		
		// Error if the given iterator is null
		if (iterator != null) {			
			
			// Request the next result from the iterator
    		Promise<AsyncIteratorPromiseResult<T>> next = iterator.next();
		 	
		 	next.then(asyncIteratorResult -> {
		 		
			 		// Get value and done
					T value = asyncIteratorResult.value;
					boolean done = asyncIteratorResult.done;
		 			
	    			// If done, call onDone callback method with all collected values
					if (done) {
    					callback.onDone(values);
			    		
					} else {
						// Add value to list if not null
						if (value != null) {
    						// The same list instance is shared through the whole recursion.
    						values.add(value);
    					}

						// Continue the iteration with this method
				 		asyncIterateCallbackOnDone(iterator, values, callback);
	    			}	    			
	    			
	    			return null;
		    	})
		    	.catchException(error -> {
		    		if (error != null) {
		    			callback.onError(new Exception(error.toString())); 
		    		} else {
		    			callback.onError(new Exception("AsyncIterator - An unknown error occurred during the iteration."));
		    		}				
					
					return null;
				});					
			
		} else {
			callback.onError(new Exception("AsyncIterator - The given iterator is null"));
		}
		
	}	
	
	public interface AsyncIteratorCallback<T> {
		
		public void onNext(T value);
		
	    public void onDone();
		
	    public void onError(Throwable error);
	    
	}
	
	public interface AsyncIteratorOnDoneCallback<T> {		
		
	    public void onDone(List<T> values);
		
	    public void onError(Throwable error);
	    
	}

}
