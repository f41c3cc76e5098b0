/*
 * Keeps the client's static table of chat rooms keyed by room id, each with a description, owner,
 * ordered player list and message history. Nearly every method first checks that the id is present
 * and otherwise does nothing, returns false, or hands back an empty or placeholder value. Maps and
 * lists are returned directly, so callers read and can change the live state. Player entries are
 * small maps holding id and permissions.
 */
package com.obdelio.sketchit;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomManager {
  /**
   * The short constructor fills defaults (empty password, level 0, capacity 99999, rank 1000); the
   * long one takes every field from the caller.
   */
  static class Room {
    int id;
    private boolean publicFlag;
    private String name;
    private String description;
    private int type;
    private int ownerId;
    private String password;
    private int level;
    private int capacity;
    private int rank;
    /**
     * Messages are appended in arrival order; findImageMessage scans them from the newest back.
     */
    private ArrayList<HashMap<String, Object>> messages = new ArrayList<HashMap<String, Object>>();
    /**
     * Each entry maps "id" and "permissions", and updatePlayer keeps the list ordered from highest
     * to lowest rank.
     */
    private ArrayList<HashMap<String, Integer>> players = new ArrayList<HashMap<String, Integer>>();
    
    Room(int i, boolean p, String n, String d, int t, int o) {
      id = i;
      publicFlag = p;
      name = n;
      description = d;
      type = t;
      ownerId = o;
      password = "";
      level = 0;
      capacity = 99999;
      rank = 1000;
    }
    
    public int getOwnerId() {
      return ownerId;
    }

    /**
     * The owner's name and avatar revision are taken from the list of online players, so they are
     * known while the owner is online; otherwise the name is empty and the revision 0.
     */
    public String getOwnerName() {
      HashMap<String, Object> owner = SessionManager.getPlayers().get(ownerId);
      return (owner != null) ? (String) owner.get("playerName") : "";
    }

    public int getRevision() {
      HashMap<String, Object> owner = SessionManager.getPlayers().get(ownerId);
      return (owner != null) ? (Integer) owner.get("avatarRevision") : 0;
    }
    
    public int getLevel() {
      return level;
    }
    
    public String getPassword() {
      return password;
    }
    
    public int getType() {
      return type;
    }
    
    public String getDescription() {
      return description;
    }
    
    public String getName() {
      return name;
    }
    
    public int getPlayerCount() {
      return players.size();
    }
    
    public boolean containsPlayer(int id) {
      for (int i=0 ; i<players.size() ; i++) {
        if (((Integer) players.get(i).get("id")) == id)
          return true;
      }
      return false;
    }
    
    public boolean isPublic() {
      return publicFlag;
    }
    
    Room(int i, boolean p, String n, String d, int t, int o, String pass, int l, int c, int r) {
      id = i;
      publicFlag = p;
      name = n;
      description = d;
      type = t;
      ownerId = o;
      password = pass;
      level = l;
      capacity = c;
      rank = r;
    }
  }
  
  private static HashMap<Integer, Room> rooms = new HashMap<Integer, Room>();

  /**
   * Returns the live map, so a caller's changes affect every later lookup.
   */
  public static HashMap<Integer, Room> getRooms() { return rooms; }

  public static void clearRooms() {
    rooms.clear();
  }

  public static boolean hasPlayer(int roomId, int playerId) {
    if (rooms.containsKey(roomId)) {
      return rooms.get(roomId).containsPlayer(playerId);
    }

    return false;
  }

  public static boolean isOwner(int id, int playerId) {
    if (!rooms.containsKey(id))
      return false;

    return rooms.get(id).ownerId == playerId;
  }

  public static void removeRoom(int id) {
    rooms.remove(id);
  }

  /**
   * put replaces any room already stored under this id, discarding its players and messages;
   * addRoomDetailed behaves the same way.
   */
  public static void addRoom(int id, boolean isPublic, String name, String description, int type, int owner) {
    Room room = new Room(id, isPublic, name, description, type, owner);
    rooms.put(id, room);
  }

  /**
   * Only a member listed with permissions 11 counts; the owner is not a moderator unless also
   * listed with 11.
   */
  public static boolean isModerator(int id, int playerId) {
    if (!rooms.containsKey(id)) {
      return false;
    }

    for (int i=0 ; i<rooms.get(id).players.size() ; i++) {
      if ((Integer) rooms.get(id).players.get(i).get("id") == playerId)
        if ((Integer) rooms.get(id).players.get(i).get("permissions") == 11)
          return true;
    }
    return false;
  }

  /**
   * Removes only the first entry with this player id; a missing room or player is ignored.
   */
  public static void removePlayer(int id, int playerId) {
    if (!rooms.containsKey(id)) {
      return;
    }

    for (int i=0 ; i<rooms.get(id).players.size() ; i++) {
      if ((Integer) rooms.get(id).players.get(i).get("id") == playerId) {
        rooms.get(id).players.remove(i);
        return;
      }
    }
  }

  /**
   * An unknown id gets a new empty list that is never stored, so anything added to it is lost;
   * getMessages works the same way.
   */
  public static ArrayList<HashMap<String, Integer>> getPlayers(int id) {
    if (rooms.containsKey(id)) {
      return rooms.get(id).players;
    }
    return new ArrayList<HashMap<String, Integer>>();
  }

  /**
   * An unknown id yields a fresh placeholder (id -1, not public, name "unknown", owner -1) that is
   * not added to the map, so callers need no null check but any change to it is not kept.
   */
  public static Room getRoom(int id) {
    if (!rooms.containsKey(id)) {
      return new Room(-1, false, "unknown", "", 0, -1);
    }
    return rooms.get(id);
  }

  public static void addRoomDetailed(int id, boolean isPublic, String name, String description, int type, int owner, String password, int level, int capacity, int rank) {
    Room room = new Room(id, isPublic, name, description, type, owner, password, level, capacity, rank);
    rooms.put(id, room);
  }

  public static void setDescription(int id, String description) {
    if (!rooms.containsKey(id))
      return;
    rooms.get(id).description = description;
  }

  /**
   * Joining is allowed if the room has type 0 and SessionManager reports permissions above 0 for
   * the player, if the player owns the room, or if the player is listed with permissions 11.
   * Example: a type 1 room the player neither owns nor is listed in with 11 returns false.
   */
  public static boolean canJoin(int id, int playerId) {
    if (!rooms.containsKey(id)) {
      return false;
    }

    if (rooms.get(id).type == 0) {
      if (SessionManager.getPermissions(playerId) > 0)
        return true;
    }
    if (rooms.get(id).ownerId == playerId) {
      return true;
    }
    for (int i=0 ; i<rooms.get(id).players.size() ; i++) {
      if ((Integer) rooms.get(id).players.get(i).get("id") == playerId) {
        if ((Integer) rooms.get(id).players.get(i).get("permissions") == 11) {
          return true;
        }
      }
    }
    return false;
  }

  public static ArrayList<HashMap<String, Object>> getMessages(int roomId) {
    if (rooms.containsKey(roomId)) {
      return rooms.get(roomId).messages;
    }

    return new ArrayList<HashMap<String, Object>>();
  }

  public static void clearPlayers(int roomId) {
    if (rooms.containsKey(roomId)) {
      rooms.get(roomId).players.clear();
    }
  }

  /**
   * An entry with unchanged permissions is rewritten in place. A changed value removes the entry
   * and reinserts it at its new rank, and a new player is inserted by rank.
   */
  public static void updatePlayer(int id, int playerId, int permissions) {
    if (!rooms.containsKey(id)) {
      return;
    }

    // pos is index+1 of an entry to update in place, -(index+1) of an entry to replace, 0 if none
    int pos = 0;
    for (int i=0 ; i<rooms.get(id).players.size() ; i++) {
      if ((Integer) rooms.get(id).players.get(i).get("id") == playerId) {
        pos = i + 1;
        if ((Integer) rooms.get(id).players.get(i).get("permissions") != permissions) {
          pos = -(i + 1);
        }
        break;
      }
    }
    if (pos < 0) {
      rooms.get(id).players.remove(-pos - 1);
      pos = 0;
    }
    if (pos == 0) {
      HashMap<String, Integer> player = new HashMap<String, Integer>();
      player.put("id", playerId);
      player.put("permissions", permissions);

      // Permissions become a rank: 1 gives 1, 3 gives 2, 2 gives 3, 11 gives 4, 10 gives 5, and
      // any other value 0.
      int perm = 0;
      if (permissions == 1)
        perm = 1;
      else if (permissions == 3)
        perm = 2;
      else if (permissions == 2)
        perm = 3;
      else if (permissions == 11)
        perm = 4;
      else if (permissions == 10)
        perm = 5;

      // insert before the first player of lower rank
      boolean added = false;
      // Ties go after existing players of equal rank, and an empty or all-higher list appends at
      // the end. Example: ranks [4, 1] and permissions 2 (rank 3): index 0 holds 4, not lower;
      // index 1 holds 1, lower, so the list becomes [4, 3, 1].
      for (int i=0 ; i<rooms.get(id).players.size() ; i++) {
        int p = 0;
        if ((Integer) rooms.get(id).players.get(i).get("permissions") == 1)
          p = 1;
        else if ((Integer) rooms.get(id).players.get(i).get("permissions") == 3)
          p = 2;
        else if ((Integer) rooms.get(id).players.get(i).get("permissions") == 2)
          p = 3;
        else if ((Integer) rooms.get(id).players.get(i).get("permissions") == 11)
          p = 4;
        else if ((Integer) rooms.get(id).players.get(i).get("permissions") == 10)
          p = 5;

        if (p < perm) {
          rooms.get(id).players.add(i, player);
          added = true;
          break;
        }
      }

      if (!added) {
        rooms.get(id).players.add(player);
      }
    }
    else {
      // pos - 1 is the entry's index, and its stored values already equal the new ones.
      rooms.get(id).players.get(pos - 1).put("id", playerId);
      rooms.get(id).players.get(pos - 1).put("permissions", permissions);
    }
  }

  /**
   * Messages for unknown rooms are dropped; addMessageToRoom does the same with its arguments in
   * the other order.
   */
  public static void addMessage(int roomId, HashMap<String, Object> message) {
    if (rooms.containsKey(roomId)) {
      rooms.get(roomId).messages.add(message);
    }
  }

  /**
   * The same map object goes into every room's history, so changing it through one room changes it
   * in all.
   */
  public static void broadcastMessage(HashMap<String, Object> msg) {
    for (int roomId : rooms.keySet()) {
      rooms.get(roomId).messages.add(msg);
    }
  }

  public static void addMessageToRoom(HashMap<String, Object> message, int roomId) {
    if (rooms.containsKey(roomId)) {
      rooms.get(roomId).messages.add(message);
    }
  }

  /**
   * Returns the newest message with an "image" key whose value fully matches imagePattern as a
   * regular expression, or null when none does or the room is unknown.
   */
  public static HashMap<String, Object> findImageMessage(int roomId, String imagePattern) {
    if (!rooms.containsKey(roomId))
      return null;

    for (int i=rooms.get(roomId).messages.size()-1 ; i>=0 ; i--) {
      if ((rooms.get(roomId).messages.get(i)).containsKey("image") && ((String) (rooms.get(roomId).messages.get(i)).get("image")).matches(imagePattern)) {
        return rooms.get(roomId).messages.get(i);
      }
    }

    return null;
  }
}
