/*
 * Tracks one device's name, MAC and two connection states. The device counts as online when either
 * state equals 1, and each state setter fires DeviceStateManager's online or offline notice only
 * when that combined status flips.
 */
package com.bradavan.dtcloud.device;

public class DeviceState
{

  private String name;
  private String mac;
  private long lastSeenTime;
  /**
   * -1 means not yet reported and counts as offline, the same as 0.
   */
  private int lanState = -1;
  private int cloudState = -1;

  public String getMac()
  {
    return this.mac;
  }

  public void setMac(String devMac)
  {
    this.mac = devMac;
  }

  public void setLanState(int state){
    synchronized (this) {
      boolean wasOnline = isOnline();
      this.lanState = state;
      boolean isOnline = isOnline();
      if ((!wasOnline) && (isOnline))
        DeviceStateManager.getInstance().notifyOnline(this);
      else if ((wasOnline) && (!isOnline))
        DeviceStateManager.getInstance().notifyOffline(this);
    }
  }

  public void setLastSeenTime(long lastTime){this.lastSeenTime = lastTime;}

  public void setName(String devName){this.name = devName;}

  /**
   * Setting 1 also stamps lastSeenTime, which StateCheckThread uses to expire the cloud state;
   * e.g. with LAN at 1, cloud dropping from 1 to 0 keeps the device online, so no notice fires.
   */
  public void setCloudState(int state){
      synchronized (this) {
          boolean wasOnline = isOnline();
          cloudState = state;
          if (state == 1)
              setLastSeenTime(System.currentTimeMillis());
          boolean isOnline = isOnline();
          if ((!wasOnline) && (isOnline))
              DeviceStateManager.getInstance().notifyOnline(this);
          else if ((wasOnline) && (!isOnline))
              DeviceStateManager.getInstance().notifyOffline(this);
      }
  }

  public boolean isOnline(){
    return (this.cloudState == 1) || (this.lanState == 1);
  }

  public boolean isCloudOnline(){
    return this.cloudState == 1;
  }

  public boolean isLanOnline(){
    return this.lanState == 1;
  }

  public String getName(){return this.name;}

  public long getLastSeenTime(){return this.lastSeenTime;}
}
