/*
 * Process-wide registry of low-memory callbacks: clearCache asks the VM runtime to drop soft
 * references, then calls onLowMemory on each registered CacheManagable in the order added.
 */
package com.lge.sns.agent;

import dalvik.system.VMRuntime;

import java.util.ArrayList;

public class CacheManager {
	static CacheManager instance = new CacheManager();
	
	public interface CacheManagable {
		public void onLowMemory();
	}
	
	ArrayList<CacheManagable> list = new ArrayList<CacheManagable>();

	private CacheManager(){
	}
	
	public static CacheManager getInstance() {
		return instance;
	}

	public void addCacheManagable(CacheManagable m){
		list.add(m);
	}
	
	public void clearCache() {
		VMRuntime.getRuntime().gcSoftReferences();
		for(CacheManagable cm : list){
			cm.onLowMemory();
		}
	}

}
