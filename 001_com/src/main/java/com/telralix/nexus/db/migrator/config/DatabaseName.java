package com.telralix.nexus.db.migrator.config;

import java.util.Locale;

/**
 * The Orient databases of the Orient folder; toString gives the directory name.
 */
public enum DatabaseName
{
  COMPONENT,
  CONFIG,
  SECURITY;

  @Override
  public String toString() {
    return name().toLowerCase(Locale.ROOT);
  }
}
