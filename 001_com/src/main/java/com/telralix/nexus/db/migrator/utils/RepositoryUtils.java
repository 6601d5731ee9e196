/*
 * Keeps two static registries keyed by repository name: the format taken from each repository's
 * recipe, and the set of repositories excluded from migration.
 */
package com.telralix.nexus.db.migrator.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepositoryUtils {
  private static final Map<String, String> formatByRepositoryName = new HashMap<>();

  private static final Set<String> filteredRepositoryNames = new HashSet<>();

  private RepositoryUtils() {}

  public static void recordFormatForName(String repositoryName, String repositoryRecipe) {
    formatByRepositoryName.put(repositoryName, getFormatFromRecipe(repositoryRecipe));
  }

  public static String getFormatByName(String repositoryName) {
    return formatByRepositoryName.get(repositoryName);
  }

  public static String getFormatFromRecipe(String repositoryRecipe) {
    // The format is the text before the first hyphen, so "maven2-hosted" gives "maven2"; a recipe
    // without a hyphen is returned whole.
    return repositoryRecipe.split("-")[0];
  }

  public static void addFilteredRepositoryName(String repositoryName) {
    // Names are stored exactly as given, as both lookups below compare them.
    filteredRepositoryNames.add(repositoryName);
  }

  public static boolean isRepositoriesFiltered(List<String> repositoryNames) {
    // True if at least one listed name was registered as filtered; false when nothing has been
    // registered.
    return filteredRepositoryNames.stream().anyMatch(repositoryNames::contains);
  }

  public static boolean isRepositoryFiltered(String repositoryName) {
    return filteredRepositoryNames.contains(repositoryName);
  }
}
