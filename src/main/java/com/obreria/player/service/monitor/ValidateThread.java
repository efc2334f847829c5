/*
 * Checks the license status from LicenseService in a loop and waits on the service's signal
 * between checks. After status 0 the wait becomes 300000 ms; after status 1 or any other value it
 * is 30000 ms. Any other status also calls showStatus eight times on the playlist checker from
 * PlayerContext. The loop runs while running is false; shutdown sets it to true and interrupts the
 * thread.
 */
package com.obreria.player.service.monitor;

import com.obreria.player.data.PlayerContext;
import com.obreria.player.listener.LicenseChecker;
import com.obreria.player.runtime.ServiceLocator;

final class ValidateThread extends Thread {
	final LicenseService service;
	private volatile boolean running = false;
	public ValidateThread(LicenseService service){
		super("ValidateThread");
		this.service=service;
	}
	public synchronized void shutdown() {
		running = true ;
		this.interrupt() ;
	}
	@Override
	public final void run() {
		int i=30000;
		while(!running){
			try{
				// The wait uses the interval chosen by the previous check, and 30000 ms before the
				// first check.
				service.signal.waitOne(i);
				int status = LicenseService.getLicenseStatus(service) ;
				if(0==status ){
					//合法将每5分钟检查一次
					i=5*60*1000;
					LicenseService.log("validate=ok");
				}else if( 1 == status ){
					//试用期30秒验证一次
					i=30000;
					LicenseService.log("validate=trial period");
				}else{
					i=30000;
					LicenseService.log("validate=expired");
                    try {
                        /*刷新播放列表*/
						PlayerContext playerContext = (PlayerContext) ServiceLocator
								.getService(1);
						LicenseChecker checker =playerContext.getPlaylist() ;
						if(null!=checker){
							for(int a=0;a<8;a++){
								checker.showStatus();
							}
						}
                    }catch (Exception e){
                        e.printStackTrace();
                    }
				}
			}catch (InterruptedException e){
				break;
			}catch (Exception e){
                // Errors other than an interrupt are logged, and the loop retries with the current
                // interval.
                e.printStackTrace();
			    LicenseService.log(e.toString());
            }

		}
		LicenseService.log("ValidateThread thread end");
	}


}
