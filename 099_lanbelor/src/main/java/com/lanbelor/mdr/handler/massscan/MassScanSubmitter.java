package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.hl7v3.util.CommandUtils;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Process-wide singleton that runs MassScanFileProcessor tasks on a small fixed pool.
 */
public class MassScanSubmitter {

	private static final int	POOL_SIZE						= 3;

	private static Logger	logger	= Logger.getLogger(MassScanSubmitter.class);

	private ThreadPoolExecutor executorService = null;
	
	private static volatile MassScanSubmitter instance;

	/**
	 * Returns an Instance of the {@link MassScanSubmitter}
	 * @return an Instance
	 */
	public static MassScanSubmitter getInstance() {
		// Double-checked locking. The volatile field ensures other threads see a fully constructed
		// instance.
		if (instance == null) {
			synchronized (MassScanSubmitter.class) {
				if (instance == null) {
					instance = new MassScanSubmitter( POOL_SIZE );
				}
			}
		}
		return instance;
	}

	/**
	 * Constructor
	 * @param threadNumber Thread pool size
	 */
	private MassScanSubmitter(final int threadNumber) {

		// With 3 threads and a queue of 50, at most 53 files are accepted before rejection starts.
		// The keep-alive has no effect because core and max sizes are equal.
		executorService = 
				new ThreadPoolExecutor( 
						threadNumber, 
						threadNumber, 
						0, 
						TimeUnit.MILLISECONDS,
						new LinkedBlockingQueue<Runnable>( 50 ) );

		// On a full queue wait a second and resubmit the rejected task
		executorService
				.setRejectedExecutionHandler( new RejectedExecutionHandler() {
					// This runs on the submitting thread. It sleeps, then re-executes the task,
					// and re-enters this handler if the queue is still full, so submitOrder blocks
					// until there is room or the submitting thread is interrupted.
					@Override
					public void rejectedExecution(
							final Runnable r,
							final ThreadPoolExecutor executor ) {
						logger.info( CommandUtils.currentTime()
								+ "[OK]MassScanSubmitter: Order Rejected " );
						logger.info( CommandUtils.currentTime()
								+ "[OK]MassScanSubmitter: Waiting for a second !!" );
						try {
							Thread.sleep( 1000 );
						} catch (final InterruptedException e) {
							// Keep the interrupt status and give up instead of retrying.
							Thread.currentThread().interrupt();
							throw new RejectedExecutionException( "Interrupted while waiting for queue room", e );
						}
						logger.info( CommandUtils.currentTime()
								+ "Lets add another time : " + r.toString() );
						executor.execute( r );
					}
				} );
		logger.info( CommandUtils.currentTime()
				+ "[OK]MassScanSubmitter.start:ExecutorThread started" );

	}

	/**
	 * @return the executorService
	 */
	public ThreadPoolExecutor getExecutorService() {
		return executorService;
	}
	
	

	

	public void submitOrder( File file, MassScanConfiguration configuration ) {

		executorService.execute(
				new MassScanFileProcessor(file, configuration, null)
			);
	}

}
