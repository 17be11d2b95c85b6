package com.galmebex.ccstore;

final class MyGlobalValue$8 implements Runnable {
	
	final MyGlobalValue globalValue;
	
    MyGlobalValue$8(MyGlobalValue accounthandler) {
    	globalValue = accounthandler;
    }

    /**
     * Marks loading as finished and re-arms the single-tap guard used by the close button.
     */
    @Override
    public final void run() {
    	globalValue.loadingFlag = true;
		globalValue.clickCount = 0;	// reset double-tap click count
		globalValue.hideLoadingViews();
    }
}
