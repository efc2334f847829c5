/*
 * Runnable posted by MenuFragment that asks the fragment's full-screen controller to enter full
 * screen, printing any exception instead of letting it escape the handler.
 */
package com.obreria.player.activity.playermenu;

final class EnterFullScreenTask implements Runnable {
	
	final MenuFragment fragment;
	
	EnterFullScreenTask(MenuFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void run(){     	
	    	try {
	    		fragment.controller.enterFullScreen();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
