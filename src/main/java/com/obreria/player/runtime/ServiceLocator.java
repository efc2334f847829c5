/*
 * Lazy registry that maps service ids 1 to 10 to single instances of ten data classes. Each
 * instance is created by reflection on first request and cached by class name. getService is
 * synchronized on the class, which also guards the cache, because createInstance is called only
 * from getService. An unknown id returns null.
 */
package com.obreria.player.runtime;

import com.obreria.player.data.AttributeStore;
import com.obreria.player.data.DutyTimeStore;
import com.obreria.player.data.FileLogger;
import com.obreria.player.data.PlayerContext;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.data.ProgramLog;
import com.obreria.player.data.ProgramScheduler;
import com.obreria.player.data.ServerEndpoint;
import com.obreria.player.data.ServiceRegistry;
import com.obreria.player.data.WeatherCache;

import java.util.HashMap;

/**
 * 提供服务定位器
 */
public final class ServiceLocator {
  private static HashMap<String, Object> cache = new HashMap<String, Object>();
  
  /**
   * 根据服务类型获取服务
   * @param type
   * @return
   */
  public static synchronized Object getService(int type) {    
    Object service = null;
    
    switch (type) {
    case 1:
      service = createInstance(PlayerContext.class.getName());
      break;
    case 2:
      service = createInstance(PlayerSettings.class.getName());
      break;
    case 3:
      service = createInstance(ProgramLog.class.getName());
      break;
    case 4:
      service = createInstance(ProgramScheduler.class.getName());
      break;
    case 5:
      service = createInstance(FileLogger.class.getName());
      break;
    case 6:
      service = createInstance(DutyTimeStore.class.getName());
      break;
    case 7:
      service = createInstance(ServiceRegistry.class.getName());
      break;
    case 8:
      service = createInstance(ServerEndpoint.class.getName());
      break;
    case 9:
      service = createInstance(WeatherCache.class.getName());
      break;
    case 10:
      service = createInstance(AttributeStore.class.getName());
      break;
    default:
      break;
    }
    
    return service;
  }
  
  /**
   * 根据服务名称实例化服务
   * @param className
   * @return
   */
  private static Object createInstance(String className) {
    // Creation uses the no-arg constructor through newInstance. If that fails, the error is
    // printed and null is returned without caching, so the next request tries again.
    Object obj = cache.get(className);
    if (obj == null) {
      try {
        @SuppressWarnings("rawtypes")
        Class objClass = Class.forName(className);
        obj = objClass.newInstance();
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
      
      cache.put(className, obj);
    }
    
    return obj;
  }

}
