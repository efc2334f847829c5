/*
 * Each transit is one short TCP exchange with the device server, run on its own thread. The
 * request reading, waiting and writing happen in run. The actual work is done by execute, which is
 * posted to the main looper because it touches views and the activity. run blocks until execute
 * finishes or 60 seconds pass. execute copies the request's to and transitType into the response,
 * then fills in only what its case yields. findPlayer is used only by the two ApiV1 cases.
 */
package com.obreria.player.service.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obreria.constant.MessageType;
import com.obreria.constant.TransitType;
import com.obreria.models.network.TransitRequestModel;
import com.obreria.models.network.TransitResponseModel;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ProgramLog;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.device.DeviceUtils;
import com.obreria.player.device.DisplayControl;
import com.obreria.player.device.VolumeUtils;
import com.obreria.player.listener.LicenseChecker;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.player.service.action.ActionManager;
import com.obreria.playercomponents.ProgramPlayer;
import com.obreria.serialization.GSONHelper;
import com.obreria.serialization.MessageHelper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Started by a "messagearrived" notify. It fetches the waiting transit message from the device
 * server (501 with the device id, answered by 301), does what its transitType asks on the main
 * thread, answers with a 302 transit response and closes with 1. An Unknow transit is a plain
 * message: its content is shown on the screen and its remark runs the program's action with that
 * remark (doActionByRemark).
 */
final class TransitHandler extends Thread {

	public TransitHandler() {
		super("TransitHandler");
	}

	@Override
	public final void run() {
		try {
			ServerEndpoint endpoint = (ServerEndpoint) ServiceLocator.getService(8);
			Context context = ((PlayerContext) ServiceLocator.getService(1)).getContext();
			// The host and device port are read from the ServerEndpoint at each run, so the latest
			// server settings apply.
			Socket socket = new Socket(endpoint.getHost(), endpoint.getDevicePort());
			try {
				// With this 30 second timeout, a read that waits longer throws. The error is
				// logged and the finally block closes the socket, so no completion is sent.
				socket.setSoTimeout(30000);
				DataInputStream in = new DataInputStream(socket.getInputStream());
				OutputStream out = socket.getOutputStream();
				out.write(MessageHelper.pack(MessageType.RequestFetch, DeviceUtils.getDeviceId(context)));
				// Each reply is read as an int type, then an int length, then that many body
				// bytes; DataInputStream reads the ints big-endian.
				int type = in.readInt();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				// Any other reply type skips the transit work and goes straight to the completion
				// message.
				if (type == MessageType.RequestTransit) {
					final TransitRequestModel request = MessageHelper.unpack(body, TransitRequestModel.class);
					MonitorService.log("transit " + request.getTransitType() + " " + request.getContent());
					FutureTask<TransitResponseModel> task = new FutureTask<TransitResponseModel>(
							new Callable<TransitResponseModel>() {
								@Override
								public TransitResponseModel call() {
									return execute(request);
								}
							});
					// FutureTask is a Runnable, so the main looper runs execute while this thread
					// waits on get. If execute throws, get rethrows it wrapped in an
					// ExecutionException, which the outer catch logs.
					new Handler(Looper.getMainLooper()).post(task);
					// If the main thread takes more than 60 seconds, get throws a
					// TimeoutException. No response or completion is written, but the posted task
					// may still run later.
					out.write(MessageHelper.pack(MessageType.ResponseTransit, task.get(60, TimeUnit.SECONDS)));
					// The server's answer to the response is read whole and discarded; only its
					// type is kept for the log.
					type = in.readInt();
					in.readFully(new byte[in.readInt()]);
				}
				MonitorService.log("transit: MessageType=" + type);
				out.write(MessageHelper.pack(MessageType.Completed));
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			MonitorService.log("transit: " + e);
		}
	}

	/**
	 * This runs on the main thread. A transit type with no case returns a response carrying only
	 * to and transitType.
	 */
	static TransitResponseModel execute(TransitRequestModel request) {
		PlayerContext player = (PlayerContext) ServiceLocator.getService(1);
		Context context = player.getContext();
		LicenseChecker playlist = player.getPlaylist();
		ProgramScheduler scheduler = (ProgramScheduler) ServiceLocator.getService(4);
		ActionManager actions = ActionManager.getInstance();
		String content = request.getContent();

		TransitResponseModel response = new TransitResponseModel();
		response.setTo(request.getTo());
		response.setTransitType(request.getTransitType());
		switch (request.getTransitType()) {
		case TransitType.Screenshot:
			response.setData(playlist.captureScreen());
			break;
		case TransitType.ReadLEDText:
			response.setContent(((ServiceRegistry) ServiceLocator.getService(7)).getLedRoutine().getLastSent());
			break;
		case TransitType.SynchronizeProgram:
			// This passes true, where ClockService's minute poke passes false.
			actions.getAction(5).onResult(true);
			break;
		case TransitType.EmergencyProgram:
			// The content is handed to the scheduler's insertCopy, and its result goes back as
			// text.
			response.setContent(String.valueOf(scheduler.insertCopy(content)));
			break;
		case TransitType.ListAllPrograms:
			response.setContent(GSONHelper.getInstance().toJson(scheduler.getUpcoming()));
			break;
		case TransitType.ListDownloadInfo:
			response.setContent(((ProgramLog) ServiceLocator.getService(3)).toJson());
			break;
		case TransitType.ListCurrentProgram:
			response.setContent(GSONHelper.getInstance().toJson(player.getProgramQueue().getProgram()));
			break;
		case TransitType.GetVolume:
			response.setContent(VolumeUtils.getVolume(context));
			break;
		case TransitType.SetVolume:
			response.setContent(String.valueOf(VolumeUtils.setVolume(content, context)));
			break;
		case TransitType.ControlDisplay:
			response.setContent(DisplayControl.controlDisplay(content, context));
			break;
		case TransitType.Reboot:
			DeviceUtils.reboot(context);
			break;
		case TransitType.Shutdown:
			DeviceUtils.shutdown(context);
			// The player itself is closed only when the device reports that it should exit on
			// shutdown.
			if (DeviceUtils.shouldExitOnShutdown(context)) {
				playlist.exitPlayer();
			}
			break;
		case TransitType.PlayerInfo:
			PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
			// A LinkedHashMap keeps insertion order, so the JSON keys come out in the order
			// written here.
			Map<String, String> info = new LinkedHashMap<String, String>();
			info.put("deviceId", DeviceUtils.getDeviceId(context));
			info.put("name", settings.getLocalName());
			info.put("remoteName", settings.getRemoteName());
			info.put("version", DeviceUtils.getVersionName(context));
			info.put("mac", DeviceUtils.getMacAddress());
			info.put("osversion", Build.VERSION.RELEASE + " " + Build.MODEL);
			response.setContent(GSONHelper.getInstance().toJson(info));
			break;
		case TransitType.Update:
			// Actions 2 and 6 are both triggered, in that order, with true.
			actions.getAction(2).onResult(true);
			actions.getAction(6).onResult(true);
			break;
		case TransitType.Play:
			playlist.playProgram();
			break;
		case TransitType.Pause:
			playlist.pauseProgram();
			break;
		case TransitType.Stop:
			playlist.stopProgram();
			break;
		case TransitType.Exit:
			playlist.exitPlayer();
			break;
		case TransitType.Reset:
			context.sendBroadcast(new Intent("com.obreria.player.reset"));
			break;
		case TransitType.ApiV1Replay:
		case TransitType.ApiV1Select:
			// The playlist is cast to an Activity so its decor view can be searched for the
			// ProgramPlayer, which gets the raw transit type and the content.
			findPlayer(((Activity) playlist).getWindow().getDecorView()).apiV1(request.getTransitType(), content);
			break;
		case TransitType.Unknow:
			// The message and the remark are handled separately, so either one may be empty.
			if (!TextUtils.isEmpty(content)) {
				playlist.showMessage(Toast.LENGTH_LONG, content);
			}
			if (!TextUtils.isEmpty(request.getRemark())) {
				playlist.doActionByRemark(request.getRemark());
			}
			break;
		}
		return response;
	}

	/**
	 * The first ProgramPlayer in the activity's views; only the activity holds it.
	 */
	private static ProgramPlayer findPlayer(View view) {
		// The search is depth-first and checks each view before its children, so the first match
		// in child order wins. It returns null when no ProgramPlayer is found.
		if (view instanceof ProgramPlayer) {
			return (ProgramPlayer) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ProgramPlayer player = findPlayer(group.getChildAt(i));
				if (player != null) {
					return player;
				}
			}
		}
		return null;
	}
}
