/*
 * Reuses objects made by an Allocator. acquire returns the most recently released free object or
 * makes a new one, and release hands it back. Both methods synchronize on the pool, and each
 * managed object sits in either the free list or the used list.
 */
package com.taltator.crazyeights.game;

import android.util.Log;

import java.util.ArrayList;

public final class GenericPool<T> {
   
   private static final String TAG = "GenericPool";
   
   private Allocator<T> allocator;
   
   private ArrayList<T> freeObjects;
   private ArrayList<T> usedObjects;
   
   public GenericPool(Allocator<T> allocator) {
      this.allocator = allocator;
      freeObjects = new ArrayList<T>(5);
      usedObjects = new ArrayList<T>(5);
   }
   
   public synchronized T acquire() {
      T object;
      
      int lastIndex = freeObjects.size() - 1;
      if (lastIndex >= 0) {
         object = freeObjects.remove(lastIndex);
         usedObjects.add(object);
      } else {
         object = allocator.make();
         usedObjects.add(object);
         Log.d(TAG, String.format("Allocating %s#%x", 
               object.getClass().getSimpleName(), object.hashCode()));
      }
      
      return object;
   }
   
   public synchronized void release(T object) {
      // Throws when an object is released twice or was never handed out by this pool.
      boolean removed = usedObjects.remove(object);
      if (!removed) {
         throw new RuntimeException("Object is not managed by the pool.");
      }
      freeObjects.add(object);
   }
}
