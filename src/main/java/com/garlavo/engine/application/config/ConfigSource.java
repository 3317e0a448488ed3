/*
 * Describes a configuration source that exposes shared params by string key, plus Serializable
 * marker types for page and tab entries.
 */
package com.garlavo.engine.application.config;

import com.garlavo.engine.application.data.PrimitiveData;

import java.io.Serializable;
import java.util.Map;

public interface ConfigSource {

    interface ConfigKey extends Serializable {

    }

    interface ParamsKey extends Serializable {

    }

    Map<String, PrimitiveData> getParams();
}
