// Stand-in for the Kochava tracker SDK's parameter schema (not served on Maven Central): the
// parameter names, and for an event the parameters it sends by default and those it may send.
package com.kochava.android.tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Schema {

    enum ParamName {
        APP_ID("kochava_app_id");

        final String key;

        ParamName(String key) {
            this.key = key;
        }
    }

    enum Parameter {
        APP_ID(ParamName.APP_ID);

        final ParamName name;

        Parameter(ParamName name) {
            this.name = name;
        }

        /**
         * The parameters a code names: by key, and with aliases also by constant name, ignoring case.
         */
        static Collection<Parameter> fromString(String code, boolean shouldCodesContainAlias) {
            List<Parameter> result = new ArrayList<>();
            for (Parameter parameter : values()) {
                if (parameter.name.key.equalsIgnoreCase(code)
                        || (shouldCodesContainAlias && parameter.name().equalsIgnoreCase(code))) {
                    result.add(parameter);
                }
            }
            return result;
        }
    }

    static final class Definition {
        final Parameter[] defaultParameters;
        final Parameter[] optionalParameters;

        Definition(Parameter[] defaultParameters, Parameter[] optionalParameters) {
            this.defaultParameters = defaultParameters;
            this.optionalParameters = optionalParameters;
        }
    }

    static final class Session {
        final Definition definition;

        Session(Definition definition) {
            this.definition = definition;
        }
    }
}
