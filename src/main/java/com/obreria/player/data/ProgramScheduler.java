/*
 * Manages program sends, advertisement lists and local resource files through three caches, each
 * created on first use. Sends are saved, replaced and queried through ProgramCache, and
 * saveProgram and insertCopy pass sends to the program queue from the PlayerContext service.
 * refresh removes advertisement lists and resource files that neither stored nor incoming programs
 * use. Every public instance method is synchronized, and the caches are reached only through those
 * methods.
 */
package com.obreria.player.data;

import com.obreria.models.advertisement.AdvertisementListModel;
import com.obreria.models.db.ProgramModel;
import com.obreria.models.db.ProgramSendModel;
import com.obreria.models.programdata.ElementDataHelper;
import com.obreria.player.cache.AdvertisementCache;
import com.obreria.player.cache.ProgramCache;
import com.obreria.player.cache.ResourceCache;
import com.obreria.player.listener.ProgramListener;
import com.obreria.player.runtime.ServiceLocator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 节目调度器。
 */
public class ProgramScheduler {
	// 资源存储
	private ResourceCache resourceCache = null;
	// 节目单存储
	private ProgramCache programCache = null;
	// 批告存储
	private AdvertisementCache advertStore = null;
	// 当前插节目
	ProgramSendModel currentProgram;

	/**
	 * 获取资源存储对象。
	 * @return
	 */
	private ResourceCache getResourceCache() {
		if (resourceCache == null) {
			resourceCache = new ResourceCache();
		}
		return resourceCache;
	}

	/**
	 * 获取节目单存储对象。
	 * @return
	 */
	private ProgramCache getProgramCache() {
		if (programCache == null) {
			programCache = new ProgramCache();
		}
		return programCache;
	}

	/**
	 * 获取批告存储对象。
	 * @return
	 */
	private AdvertisementCache getAdvertStore() {
		if (advertStore == null) {
			advertStore = new AdvertisementCache();
		}
		return advertStore;
	}	

	/**
	 * 插播指定名称的节目，找不到时使用默认节目。
	 * @param name 节目名
	 * @return 结果
	 */
	public synchronized final int insertCopy(String name) {
		try {
			ProgramListener programQueue = ((PlayerContext) ServiceLocator.getService(1))
					.getProgramQueue();
			if (programQueue == null) {
				// Without a program queue the call returns 1, the same value as a successful
				// insertion, and nothing is queued.
				return 1; 
			}	

			List<ProgramSendModel> sends = getProgramCache().getActiveSends(new Date(0), new Date(0), false, false, true, false, false);
			if (sends.size() == 0) {
				return 0;
			}

			ProgramSendModel target = null;
			for (ProgramSendModel send : sends) {
				// An exact name match ends the search. Otherwise the last send named "default" is
				// kept as a fallback, and 0 is returned when neither exists.
				if (name.equals(send.getName())) {
					target = send;
					break;
				} else if ("default".equals(send.getName())) {
					target = send;
				}
			}

			if (target == null) {
				return 0; 
			}

			// 临时插播
			ProgramSendModel copy = target.clone();
			// The copy gets a new random id. Priority 1 is outside the urgent range of isUrgent
			// (priority <= 0). The copy runs from now for getLen seconds, so a length of 30 ends
			// it 30 seconds later.
			copy.setId(UUID.randomUUID().toString());
			copy.setPriority(1);
			Calendar start = Calendar.getInstance();							
			Calendar end = (Calendar)start.clone();
			end.add(Calendar.SECOND, copy.getLen());
			copy.setBeginTime(start.getTime());
			copy.setEndTime(end.getTime());
			copy.setCheckTime(new Date());// 使时间最新
			copy.setSendTime(new Date());
			copy.setType("normal");

			// 移除上一个临时插播节目
			if(currentProgram != null) {
				// Only the last copy made here is tracked; it is handed to onSent before the new
				// copy goes to onSend.
				programQueue.onSent(currentProgram);				
			}

			this.currentProgram = copy;								
			programQueue.onSend(copy);
			return 1; 
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return 0;
	}

	/**
	 * 根据记录替换节目单
	 * @param incomingSends
	 * @return
	 */
	public final synchronized ArrayList<ProgramSendModel> replaceModels(ProgramSendModel[] incomingSends) {
		ArrayList<ProgramSendModel> result = new ArrayList<ProgramSendModel>();
		ProgramListener programQueue = ((PlayerContext) ServiceLocator.getService(1))
				.getProgramQueue();		

		Date beginTime = new Date(0);
		Date endTime = new Date(Long.MAX_VALUE);			
		// The range runs from the epoch to Long.MAX_VALUE, so the comparison covers every stored
		// send these flags return.
		List<ProgramSendModel> storedSends = getProgramCache().getActiveSends(beginTime, endTime, true, true, true, true, false);

		for (ProgramSendModel incomingSend : incomingSends) {
			// contains and the loop below both rely on ProgramSendModel.equals. Incoming sends
			// already stored are neither returned nor touched, and the returned new sends are not
			// saved here.
			if (!storedSends.contains(incomingSend)) {
				result.add(incomingSend);
			}				
		}

		// Stored sends missing from incomingSends are removed. They are also reported through onSent
		// when a program queue is set.
		for (ProgramSendModel storedSend : storedSends) {
			boolean find = false;
			for (ProgramSendModel incomingSend : incomingSends) {
				if (storedSend.equals(incomingSend)) {
					find = true;
					break;
				}					
			}
			if (find == false) {
				getProgramCache().removeSend(storedSend);
				if (programQueue != null) {
					programQueue.onSent(storedSend);
				}
			}				
		}

		return result;
	}

	/**
	 * 清空
	 */
	public synchronized final void clear() {
		// Only the program cache is reset; advertisement lists, resource files and currentProgram
		// are left as they are.
		getProgramCache().reset();
	}

	/**
	 * 添加批告节目。
	 * @param advertisementList 批告列表
	 */
	public synchronized final void addAdvertisement(AdvertisementListModel advertisementList) {
		getAdvertStore().putAdvertisement(advertisementList);
	}

	/**
	 * 刷新批告，保证批告列表中的批告都存在于节目中。
	 * @param models
	 */
	public synchronized final void refresh(List<Object> models) {
		List<ProgramModel> newPrograms = new ArrayList<ProgramModel>();
		List<AdvertisementListModel> newAdvertLists = new ArrayList<AdvertisementListModel>();

		// 筛选节目模型 ,批告模型
		for (Object model : models) {
			if (model instanceof ProgramSendModel) {
				// Incoming sends contribute their programs, and other object types in models are
				// ignored.
				newPrograms.addAll(((ProgramSendModel) model).getPrograms());
			} else if (model instanceof AdvertisementListModel) {
				newAdvertLists.add((AdvertisementListModel) model);
			}
		}

		// 删除旧的失效节目单
		getProgramCache().purgeExpired(new Date());
		// 历史节目
		List<ProgramModel> programs = getProgramCache().getPrograms();
		// 合并新添加的节目
		programs.addAll(newPrograms);

		// 删除旧的不被使用批告
		Set<String> programAdverts = new HashSet<String>();
		// Advertisement ids referenced in the XML of stored and incoming programs, plus the ids of
		// incoming lists, form the keep set. Stored lists outside it are removed before files are
		// counted, so their resources become deletable.
		for (ProgramModel program : programs) {
			String xml = program.getXml();
			if (xml != null && !xml.equals("")) {
				programAdverts.addAll(ElementDataHelper.collectAdvertiseId(ElementDataHelper.parse(xml)));
			}				
		}			

		for (AdvertisementListModel advertisementList : newAdvertLists) {
			programAdverts.add(advertisementList.getId());
		}

		for (AdvertisementListModel model : getAdvertStore().getAdvertisements()) {
			if (!programAdverts.contains(model.getId())) {
				getAdvertStore().removeAdvertisement(model.getId());
			}
		}

		// 合并新批告
		List<AdvertisementListModel> adverts = getAdvertStore().getAdvertisements();
		// The incoming lists are merged here so that their resources count as in use.
		adverts.addAll(newAdvertLists);	

		// 节目与批告所用的文件
		Set<String> allFiles = new HashSet<String>();
		// 节目所用的文件夹
		Set<String> allFolders = new HashSet<String>();
		for (ProgramModel program : programs) {
			String xml = program.getXml();
			if (xml != null && !xml.equals("")) {
				ElementDataHelper.collectFiles(allFiles, allFolders, ElementDataHelper.parse(xml));
			}
		}

		for (AdvertisementListModel advertisementList : adverts) {
			allFiles.addAll(advertisementList.getResources());
		}

		// A folder named in program XML keeps every resource currently listed under it.
		for (String folder : allFolders) {
			allFiles.addAll(getResourceCache().listResources(folder));					
		}

		// 删除没用的文件
		Set<String> localFiles = getResourceCache().listAll();
		// What remains are local files that no program, advertisement list or folder uses; they
		// are deleted, and empty directories are then pruned.
		localFiles.removeAll(allFiles);
		for (String file : localFiles) {
			getResourceCache().deleteResource(file);
		}
		getResourceCache().pruneEmptyDirs();			
	}

	/**
	 * 通过名字获取节目。
	 * @param name 节目名
	 * @return
	 */
	public synchronized final ProgramModel getProgramByName(String name) {
		return getProgramCache().getProgram(name);				
	}

	/**
	 * 返回当前节目。
	 * @return 节目
	 */
	public synchronized final ProgramSendModel getCurrentProgram() {
		List<ProgramSendModel> sends = getProgramCache().getActiveSends(new Date(), new Date(), false, false, 
				false, false, true);

		if (sends.size() > 0) {
			// The first send the query returns for the current moment is taken as current; null is
			// returned when the query returns none.
			return sends.get(0);
		}		
		return null;
	}

	/**
	 * 把节目单设为默认节目单，返回之前的默认节目单（未变更时为 null）。
	 * @param programSend
	 * @return
	 */
	public synchronized final ProgramSendModel setDefault(ProgramSendModel programSend) {
		return getProgramCache().setDefault(programSend);	
	}

	/**
	 * 获取批告列表。
	 * @param id
	 * @return
	 */
	public synchronized final AdvertisementListModel getAdvertisement(String id) {
		return getAdvertStore().getAdvertisement(id);
	}

	/**
	 * 获取从现在起的计划节目。
	 * @return
	 */
	public synchronized final List<ProgramSendModel> getUpcoming() {
		Date date = new Date(Long.MAX_VALUE);
		Date now = new Date();
		return getProgramCache().getActiveSends(now, date, true, true, false, true, true);
	}

	/**
	 * 保存节目单，非预约节目会通知节目调度接口。
	 * @param programSend 节目
	 */
	public synchronized final void saveProgram(ProgramSendModel programSend) {
		// Only non-reserved sends that the store kept are passed to onSend.
		getProgramCache().saveSend(programSend);
		if (!"reserved".equals(programSend.getType()) && getProgramCache().containsSend(programSend)) {
			ProgramListener programQueue = ((PlayerContext) ServiceLocator.getService(1))
					.getProgramQueue();
			if (programQueue != null) {
				programQueue.onSend(programSend);
			}
		}	
	}

	/**
	 * 判断是否紧急播放。
	 * @param programSend
	 * @return
	 */
	public static boolean isUrgent(ProgramSendModel programSend) {
		// Priority 0 or below counts as urgent; copies made by insertCopy use 1 and are not
		// urgent.
		return programSend.getPriority() <= 0;
	}

	/**
	 * 按时间排序
	 * @param sends
	 */
	public static void sortByTime(List<ProgramSendModel> sends) {
		// One Calendar is captured for the whole sort, so every comparison tests begin times
		// against the same instant and the order stays consistent.
		Calendar now = Calendar.getInstance();
		Collections.sort(sends, new ProgramOrder(now));
	}	
}
