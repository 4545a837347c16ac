/*
 * Runs submitted Runnables one at a time on a worker thread, with one manager per id string.
 * Adding a job to an empty queue starts a new JobExecutionThread. The thread reads the head of
 * jobQueue without removing it, runs it, and only then removes it and reads the next head. So the
 * running job stays queued, and an empty queue means no worker is active. Listeners hear when a
 * run starts, about each job and when the run ends.
 */
package com.lge.sns.agent;

import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class BackgroundJobManager {
	/**
	 * Filled lazily by getInstance, which returns the stored manager for any id already in this
	 * map.
	 */
	static HashMap<String, BackgroundJobManager> instanceMap = new HashMap<String, BackgroundJobManager>();
	
	private JobExecutionThread thread;
	private ArrayList<JobListener> listeners = new ArrayList<JobListener>();
	
	public interface JobListener {
		public void onJobStarted(BackgroundJobManager manager);
		public void onJobCompleted(BackgroundJobManager manager);
		public void onJobExecuting(BackgroundJobManager manager, Runnable job);
	}

	private BackgroundJobManager() {
	}
	
	public static BackgroundJobManager getInstance(String id) {
		synchronized (instanceMap) {
			BackgroundJobManager instance = instanceMap.get(id);
			if (instance == null) {
				instance = new BackgroundJobManager();
				instanceMap.put(id, instance);
			}
			return instance;
		}
	}
	
	class JobExecutionThread extends Thread {
		public void run() {
			notifyJobStarted();
			Runnable job = getFirstJob();
			int i = 0;
			while (job != null) {
				Logging.d("BackgroundJobManager" , "@@@"+(i++)+" remain job size : "+ jobQueue.size() );
				notifyJobExecuting(job);
				try {
					// A RuntimeException from a job is logged and swallowed so later jobs still
					// run; an Error is not caught and ends the thread.
					job.run();
				} catch (RuntimeException e) {
					Logging.d("BackgroundJobManager" , "job failed : " + e);
				}
				// An interrupt meant for the finished job must not reach the next one.
				Thread.interrupted();
				notifyJobExecuted(job);
				job = getNextJob(job);
			}
			notifyJobCompleted();
		}
	}
	
	private void notifyJobStarted() {
		synchronized (listeners) {
			int l = listeners.size();
			for(int i = 0; i < l; i++) {
				JobListener listener = listeners.get(i);
				listener.onJobStarted(this);
			}
		}		
	}
	
	private void notifyJobCompleted() {
		synchronized (listeners) {
			int l = listeners.size();
			for(int i = 0; i < l; i++) {
				JobListener listener = listeners.get(i);
				listener.onJobCompleted(this);
			}
		}				
	}
	
	private void notifyJobExecuting(Runnable r) {
		synchronized (listeners) {
			int l = listeners.size();
			for(int i = 0; i < l; i++) {
				JobListener listener = listeners.get(i);
				listener.onJobExecuting(this, r);
			}
		}						
	}
	
	private void notifyJobExecuted(Runnable r) {
		synchronized (listeners) {
			int l = listeners.size();
			for(int i = 0; i < l; i++) {
				JobListener listener = listeners.get(i);
				listener.onJobExecuting(this, r);
			}
		}		
	}

	private final LinkedList<Runnable> jobQueue = new LinkedList<Runnable>();
	
	// The job the worker is running, or null. Guarded by jobQueue.
	private Runnable currentJob;
	
	/**
	 * add job and start if possible. The job is dropped when 250 jobs are already queued.
	 * 
	 * @param r job
	 * @return true if the execution thread was started.
	 */
	public boolean addAndStartJob(Runnable r) {
		boolean isStartNeeded = false;
		synchronized (jobQueue) {
			// Checked before adding, because the queue is empty only when no worker is running.
			// Example: with A running the queue is [A], so adding B gives [A, B] and starts
			// nothing.
			isStartNeeded = jobQueue.isEmpty();
			// From 250 queued jobs on, r is silently dropped; the return value still reports only
			// whether a thread was started.
			if(jobQueue.size()<250) {
				jobQueue.add(r);
			}
		}
		
		if (isStartNeeded) {
			startJobExecutionThread();
		}	
		return isStartNeeded;
	}
	
	public void addEmergencyJob(Runnable r){
		boolean isStartNeeded = false;
		synchronized (jobQueue) {
			isStartNeeded = jobQueue.isEmpty();
			// Index 0 puts r ahead of the running job, so when that job finishes, getNextJob
			// removes it and r becomes the next head.
			jobQueue.add(0, r);// add in the top of job stack.
		}
		
		if (isStartNeeded) {
			startJobExecutionThread();
		}
	}

	public void clearJob() {
		synchronized (jobQueue) {
			jobQueue.clear();
			// The running job is put back so the queue stays non-empty while it runs; with an
			// empty queue a later add would start a second worker.
			if (currentJob != null) {
				jobQueue.add(currentJob);
			}
		}
	}
	
	public void interruptJob() {
		clearJob();
		if (thread != null) {
			thread.interrupt();
		}
	}
	
	/**
	 * call if this job need to check interrupted.
	 * @throws InterruptedException
	 */
	public void checkInterrupt() throws InterruptedException {
		// Thread.sleep throws InterruptedException at once if the calling thread's interrupt flag
		// is set, which is how interruptJob reaches a job that calls this.
		Thread.sleep(1);
	}
	
	
	private Runnable getFirstJob() {
		Runnable r = null;
		synchronized (jobQueue) {
			if (!jobQueue.isEmpty()) {
				r = jobQueue.getFirst();
			}
			currentJob = r;
		}
		return r;
	}
	
	private Runnable getNextJob(Runnable prevJob) {
		Runnable r = null;
		synchronized (jobQueue) {
			jobQueue.remove(prevJob);
			if (!jobQueue.isEmpty()) {
				r = jobQueue.getFirst();
			}
			currentJob = r;
		}
		
		return r;
	}
	
	private void startJobExecutionThread() {
		thread = new JobExecutionThread();
		thread.start();
	}
}
