package com.telralix.nexus.db.migrator.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Resolves the Orient folder: orient.folder when set, else the working directory. The H2 database
 * nexus.mv.db of the h2 migrations lives in that folder.
 */
public class PathQualifier
{
  private static final String H2_DATABASE_NAME = "nexus";

  private static final String H2_FILE_EXTENSION = ".mv.db";

  private final String orientFolderPath;

  public PathQualifier(final String orientFolderPath) {
    this.orientFolderPath = orientFolderPath;
  }

  public String getOrientFolderPath() {
    return orientFolderPath != null ? orientFolderPath : System.getProperty("user.dir");
  }

  public Path getH2DatabasePath() {
    return Paths.get(getOrientFolderPath(), H2_DATABASE_NAME + H2_FILE_EXTENSION);
  }

  public String getH2DatabaseUrl() {
    return "jdbc:h2:file:" + Paths.get(getOrientFolderPath(), H2_DATABASE_NAME).toAbsolutePath();
  }
}
