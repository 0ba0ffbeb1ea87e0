package com.jallatix.android;

final class JallaTixSplashTimeoutTask implements Runnable {
	private JallaTixAdSplash splash;
	JallaTixSplashTimeoutTask(JallaTixAdSplash splash){
		this.splash = splash;
	}
	
	@Override
	public final void run() {
		// Reports a failure if no ad was loaded before the request timeout
		if(splash.state != 2 && splash.mListener != null){
			splash.mListener.onAdFailed(splash);
		}
	}
}
