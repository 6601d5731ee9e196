package com.telralix.nexus.db.migrator.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.util.StringUtils;

public class ConvertUtils {
  private ConvertUtils() {}

  /**
   * The command-line runner names each "--name=value" argument "-name"; the map gives the
   * parameters back under their plain names.
   */
  public static Map<String, JobParameter> convertJobParametersToMap(final JobParameters jobParameters) {
    return jobParameters.getParameters().entrySet().stream()
        .collect(Collectors.toMap(e -> StringUtils.trimLeadingCharacter(e.getKey(), '-'), Map.Entry::getValue,
            (first, second) -> second));
  }

  /**
   * The value of a job parameter under its plain name, or null when it is absent.
   */
  public static String getJobParameter(final JobParameters jobParameters, final String name) {
    JobParameter parameter = convertJobParametersToMap(jobParameters).get(name);
    return parameter != null ? parameter.toString() : null;
  }

  public static OffsetDateTime convertLongToOffsetDateTime(final Long epochMillis) {
    return epochMillis != null ? Instant.ofEpochMilli(epochMillis).atOffset(ZoneOffset.UTC) : null;
  }

  /**
   * Java serialization, as Quartz stores a JobDataMap.
   */
  public static byte[] convertObjectToBytes(final Object object) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(object);
    }
    return bytes.toByteArray();
  }

  public static Object convertBytesToObject(final byte[] bytes) throws IOException, ClassNotFoundException {
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      return in.readObject();
    }
  }
}
