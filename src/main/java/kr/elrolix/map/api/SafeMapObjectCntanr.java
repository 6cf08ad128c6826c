/*
 * Ordered list of map objects that creates each object as it is added and deletes it from the map
 * as it is removed. Every public member returns null or 0, or does nothing, unless the container
 * was built with "EGIS_XDWORLD". Removals flag each object with containerTmp before deleting it,
 * so its deleteObject does not call back into removeAtKey; removeAtKey is the path taken when an
 * object deletes itself.
 */
package kr.elrolix.map.api;

import java.util.ArrayList;

import kr.elrolix.map.constants.SafeMapConst;

public class SafeMapObjectCntanr {
	
	private boolean _isKey = false;
	private ArrayList<SafeMapObject> _objects;
	
	SafeMapObjectCntanr(String idenKey){
		if(idenKey != null){
			if(idenKey.equals("EGIS_XDWORLD")){
				_isKey = true;
			}			
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made through it skip createObject; null before
	 * any add and after removeAllObject.
	 */
	public ArrayList<SafeMapObject> getObjects(){
		if(_isKey == false) return null;
		return _objects;
	}
	
	/**
	 * Old objects are deleted from the map first, flagged so they do not call back into this
	 * container. Only objects whose createObject succeeds (or, for a point waiting on a download,
	 * is deferred) are kept, so null entries and objects that are already created are dropped.
	 */
	public void setObjects(ArrayList<SafeMapObject> objects){
		if(_isKey == false) return;
		if(_objects != null){
			for(int i=0; i<_objects.size(); i++){
				_objects.get(i).containerTmp("EGIS_XDWORLD");		
				_objects.get(i).deleteObject();
			}
			_objects = null;
		}
		
		if(objects != null)
		{			
			_objects = new ArrayList<SafeMapObject>();
			
			for(int i=0; i<objects.size(); i++)
			{
				SafeMapObject value = objects.get(i);
				if((value instanceof SafeMapObject) && value.createObject())
					_objects.add(value);
			}
		}
	}

	public void insertObject(SafeMapObject object,int index){
		if(_isKey == false) return;
		if(object == null) return;
		if(_objects == null) { 
			_objects = new ArrayList<SafeMapObject>();
		}
		// An index past the end appends; a negative index makes ArrayList.add throw
		// IndexOutOfBoundsException.
		if(index > _objects.size()) index = _objects.size();
		// Objects that are already created are rejected, since createObject returns false for
		// them.
		if(object.createObject())
			_objects.add(index, object);		
	}
	
	public void addObject(SafeMapObject object){
		if(_isKey == false) return;
		if(object == null) return;		
		if(_objects == null) { 
			_objects = new ArrayList<SafeMapObject>();
		}
		if(object.createObject())
			_objects.add(object);
	}
	
	/**
	 * The entry leaves the list even if the object was not created.
	 */
	public void removeAtIndex(int index){
		if(_isKey == false) return;
		if(_objects != null){
			if(index >= 0 && _objects.size() > index){
				SafeMapObject object = _objects.get(index);
				if(object.isCreated()){
					object.containerTmp("EGIS_XDWORLD");
					object.deleteObject();					
				}	
				_objects.remove(index);				
			}
		}
	}
	
	/**
	 * indexOf gives -1 for an absent object, which removeAtIndex ignores; with repeats only the
	 * first is removed.
	 */
	public void removeObject(SafeMapObject object){
		if(_isKey == false) return;
		if(_objects != null && object != null){
			this.removeAtIndex(_objects.indexOf(object));			
		}		
	}
	
	/**
	 * Not gated by _isKey. When called from deleteObject the object is already marked not created,
	 * so only its list entry is dropped; only the first match is removed.
	 */
	void removeAtKey(String key){
		if(_objects != null){
			if(key != null){
				int index = -1;
				for(int i=0; i<_objects.size(); i++){
					SafeMapObject object = _objects.get(i);
					if(key.equals(object.getObjectId())){
						if(object.isCreated()){
							object.containerTmp("EGIS_XDWORLD");
							object.deleteObject();
						}
						index = i;
						break;
					}						
				}
				if(index != -1)	_objects.remove(index);				
			}
		}
	}
	
	/**
	 * Deletes every held object and leaves the list null.
	 */
	public void removeAllObject(){
		if(_isKey == false) return;
		this.setObjects(null);
	}
	
	public int getObjectCnt(){
		if(_isKey == false) return 0;
		return _objects != null ? _objects.size() : 0;
	}
	
	/**
	 * Searches the SafeMap3DAPI registry, not this list, so it can return objects this container
	 * does not hold.
	 */
	public SafeMapObject getObject(String lyrName,String key){
		if(_isKey == false) return null;
		if(SafeMapConst.USER_LAYER.equals(lyrName) == false) return null;
		return SafeMap3DAPI.getInstn().getXDObjectForKey(key);					
	}
}
