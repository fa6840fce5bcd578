/*
 * Declares storage for StoreEntry values: save, delete, check whether a name exists, or build one
 * from a File.
 */
package com.alibaba.mobileim.channel.store;

import java.io.File;

public abstract interface FileStore
{
  public abstract boolean delete(StoreEntry entry);

  public abstract boolean exists(String name);

  public abstract StoreEntry fromFile(File file);

  public abstract boolean save(StoreEntry entry);
}
