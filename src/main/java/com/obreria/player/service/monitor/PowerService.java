package com.obreria.player.service.monitor;

import com.obreria.models.db.ProgramSendModel;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.runtime.ServiceLocator;

/**
 * Hands what the scheduled tasks fetch on to the services that act on it: program sends to the
 * download manager, a changed signature to the license check.
 */
public final class PowerService {
	private final ProgramHandler programHandler = new ProgramHandler();
	private final LicenseHandler licenseHandler = new LicenseHandler();
	LicenseService licenseService;

	public PowerService(LicenseService licenseService) {
		this.licenseService = licenseService;
	}

	public ProgramHandler getProgramHandler() {
		return programHandler;
	}

	public LicenseHandler getLicenseHandler() {
		return licenseHandler;
	}

	public final class ProgramHandler {
		public void applyPrograms(ProgramSendModel[] programs) {
			((ServiceRegistry) ServiceLocator.getService(7)).getDownloadManager().addTasks(programs);
		}
	}

	public final class LicenseHandler {
		public void onSignatureChanged() {
			licenseService.signal.set();
		}
	}
}
