/*
 * Holds the assets that the renderers and game share: meshes keyed by resource id, textures, the
 * sound system and the vertex buffers built from all meshes. Loaders raise two volatile flags for
 * the render side. loadMeshesFromXml raises needToLoadTextures when a mesh's texture is missing,
 * and loadTextures clears it and rebuilds all textures. createBuffers raises needToBindBuffers,
 * which the renderers' glBindBuffers clears. Sounds are loaded and unloaded from one resource
 * array of ids.
 */
package com.taltator.crazyeights.game;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;

import com.taltator.crazyeights.R;
import com.taltator.crazyeights.game.logic.CardRank;
import com.taltator.crazyeights.game.logic.CardSuit;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public final class GameResources {
   
   private static final String TAG = "GameResources";
   
   private final String applicationPackageName;
   private final Resources resources;
   
   /**
    * Keyed by mesh id. A mesh loaded again under the same id updates the existing object instead
    * of replacing it.
    */
   private HashMap<Integer, Mesh> meshesById;
   public final Textures textures;
   
   public final SoundSystem soundSystem;
   
   public volatile boolean needToLoadTextures;
   public volatile boolean needToBindBuffers;
   
   private Buffers buffers;
   
   public GameResources(String applicationPackageName, Resources resources) {
      this.applicationPackageName = applicationPackageName;
      this.resources = resources;
      meshesById = new HashMap<Integer, Mesh>();
      textures = new Textures();
      soundSystem = new SoundSystem(
            resources.getInteger(R.integer.sound_pool_max_streams), 
            AudioManager.STREAM_MUSIC, 0, resources);
   }
   
   public void deinit() {
      soundSystem.deinit();
   }
   
   public void loadTextures(TextureCreator textureCreator, Context context) {
      // Cleared before loading, so a loadMeshesFromXml call made during the load can raise it
      // again.
      needToLoadTextures = false;
      
      long startTime = SystemClock.uptimeMillis();
      Log.d("Textures", "Loading textures to memory...");

      // Deletes every texture, then makes one create request per mesh, so meshes that share a
      // drawable request the same name more than once.
      textures.deleteAll(textureCreator);
      
      Collection<Mesh> meshes = meshesById.values();
      for (Mesh mesh : meshes) {
         textures.create(
               textureCreator,
               mesh.textureSourceDrawable, 
               this.resources,
               context);
      }
      
      long endTime = SystemClock.uptimeMillis();
      // For example, 1250 ms elapsed is logged as 1.25 seconds.
      float timeSeconds = (endTime - startTime) / 1000.0f;
      Log.d("Textures", "Loading finished (" + timeSeconds + " seconds).");
   }

   public void loadSounds() {
      TypedArray arr = resources.obtainTypedArray(R.array.resources_sounds);
      for (int i = 0, n = arr.length(); i < n; ++i) {
         // Entries that are not resource references return the -1 fallback and are logged and
         // skipped.
         int resId = arr.getResourceId(i, -1);
         if (resId != -1) {
            soundSystem.load(resId);
         } else {
            if (Log.isLoggable(TAG, Log.ERROR)) {
               Log.e(TAG, "Sound resource at index " + i + " is not defined or not a resource.");
            }
         }
      }
      // A TypedArray must be recycled after use; it is released here even when entries were
      // skipped.
      arr.recycle();
   }
   
   public void unloadSounds() {
      TypedArray arr = resources.obtainTypedArray(R.array.resources_sounds);
      for (int i = 0, n = arr.length(); i < n; ++i) {
         int resId = arr.getResourceId(i, -1);
         if (resId != -1) {
            soundSystem.unload(resId);
         } else {
            if (Log.isLoggable(TAG, Log.ERROR)) {
               Log.e(TAG, "Sound resource at index " + i + " is not defined or not a resource.");
            }
         }
      }
      arr.recycle();
   }
   
   public void createBuffers() {
      // Built from the meshes known at this moment, so meshes loaded later need another call.
      buffers = new Buffers(meshesById.values());
      needToBindBuffers = true;
   }
   
   public void releaseBuffers() {
      buffers = null;
   }
   
   public Buffers getBuffers() {
      return buffers;
   }
   
   public void loadMeshesFromXml(int resource) {
      LinkedList<Mesh> tempMeshes = new LinkedList<Mesh>();
      Utils.readRectMeshesFromXml(applicationPackageName, resources, tempMeshes, resource);
      
      for (Mesh mesh : tempMeshes) {
         if (!meshesById.containsKey(Integer.valueOf(mesh.id))) {
            meshesById.put(mesh.id, mesh);
         } else {
            Mesh oldMesh = meshesById.get(mesh.id);
            // Copying into the existing object keeps references held elsewhere valid.
            oldMesh.copy(mesh);
         }
         
         Texture texture = textures.get(mesh.textureSourceDrawable);
         if (texture == null) {
            // A null lookup means the drawable's texture is not loaded yet.
            needToLoadTextures = true;
         }
      }
   }
   
   public Mesh getMesh(Integer meshId) {
      return meshesById.get(meshId);
   }
   
   public int getMeshIdByName(String meshName) {
      // getIdentifier returns 0 when no id resource has that name.
      return resources.getIdentifier(meshName, "id", applicationPackageName);
   }
   
   public String getCardMeshName(CardSuit suit, CardRank rank, int jokerIndex) {
      if (rank == CardRank.JOKER) {         
         // The joker index wraps every three, so 4 gives joker_two. A negative index gives a
         // negative remainder and falls to the default, joker_one.
         switch (jokerIndex % 3) {
         default:
         case 0:
            return "mesh_card_joker_one";

         case 1:
            return "mesh_card_joker_two";

         case 2:
            return "mesh_card_joker_three";
         }
      } else {
         // Locale.US keeps lowercasing independent of the device locale. A suit and rank that
         // print as HEARTS and EIGHT give mesh_card_hearts_eight.
         return String.format("mesh_card_%s_%s", suit.toString(), rank.toString()).toLowerCase(Locale.US);
      }
   }
   
   public float getFloatFromFixedPoint(int resourceId) {
      int fixedPoint = resources.getInteger(resourceId);
      return Utils.fixedPointToFloat(fixedPoint);
   }
   
   public float[] getFloatArrayFromFixedPoint(int resourceId) {
      return Utils.fixedPointArrayToFloatArray(resources.getIntArray(resourceId));
   }
   
   public Resources getResources() {
      return resources;
   }
}
