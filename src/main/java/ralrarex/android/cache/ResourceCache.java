/*
 * Returns resource bytes by name: loadBytes maps the name through AppConfig.toDeviceResource and
 * reads it from Equipment, or, in the table stage, from a value table indexed in parallel with a
 * static key table. setBasePath fills shared static settings.
 */
package ralrarex.android.cache;

import ralrarex.android.util.KeyedArrayStore;
import ralrarex.config.AppConfig;

/**
 * 按名称读取资源数据
 *
 */
public final class ResourceCache {
	
	protected static int loadMode=0;
	
	protected static int maxEntries=0;
	
	private static String basePath=null;
	
	
	private static KeyedArrayStore keyTable=new KeyedArrayStore();
	private static KeyedArrayStore valueTable=new KeyedArrayStore();
	
	private String pendingName=null;
	/**
	 * 读取方式：2 为在缓存表中查找，3 为通过 Equipment 读取
	 */
	private int stage=3;
	private boolean loaded=false;
	
	public static void setBasePath(String path){
		loadMode=2;
		maxEntries=8;
		basePath=path;
		
		// Adds a trailing slash, so "res" becomes "res/" while "res/" stays as given.
		if(!path.endsWith("/")){
			basePath+="/";
		}
	}
	private ResourceCache(){
		
	}
	/**
	 * 读取一个byte[]
	 */
	public static byte[] loadBytes(String name){
		byte[] bytes=null;
		String translatedName=AppConfig.toDeviceResource(name);
		ResourceCache cache=null;
		try{
			cache=new ResourceCache();//分配一个实例
			translatedName=AppConfig.toDeviceResource(translatedName);
			if(cache.stage==3){
				bytes=Equipment.readBytes(translatedName);
			}else if(cache.stage==2){
				String key=AppConfig.toDeviceResource(translatedName);
				int result=-1;
				if(cache.stage==2){
					// Linear scan for an exact string match; the first matching index selects the
					// entry of valueTable, and no match yields null.
					for(int i=0;i<keyTable.size;i++){
						if(key.compareTo((String)keyTable.items[i])==0){
							result=i;
							break;
						}
					}
				}
				if(result!=-1)
					bytes=(byte[])valueTable.items[result];
				else
					bytes=null;
			}
			
		}finally{
			if(cache!=null){
				cache.pendingName=null;
			}
			
		}
		return bytes;
	}
	
}
