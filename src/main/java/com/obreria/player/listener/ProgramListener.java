/*
 * Declares scheduling callbacks for begin and end and for before and after a send task, plus a
 * query for the current program.
 */
package com.obreria.player.listener;

import com.obreria.models.db.ProgramModel;
import com.obreria.models.db.ProgramSendModel;

/**
 * 节目调度接口
 */
public interface ProgramListener {
	void onBegin();

	void onEnd();

	void onSend(ProgramSendModel task);

	void onSent(ProgramSendModel task);

	ProgramModel getProgram();
}
