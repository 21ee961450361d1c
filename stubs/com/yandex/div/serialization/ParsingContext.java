package com.yandex.div.serialization;

/** Stand-in for the div UI library's parsing context. */
public interface ParsingContext {
}
