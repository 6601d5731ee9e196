package com.telralix.nexus.db.migrator.processor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.springframework.batch.item.ItemProcessor;

/**
 * Base of the processors that turn Orient records into entities; attributes become JSON text.
 */
public abstract class AbstractItemProcessor<I, O>
    implements ItemProcessor<I, O>
{
  private final ObjectMapper mapper;

  protected AbstractItemProcessor(final ObjectMapper mapper) {
    this.mapper = mapper;
  }

  protected String convertObjectToString(final Object object) throws IOException {
    return mapper.writeValueAsString(object);
  }
}
