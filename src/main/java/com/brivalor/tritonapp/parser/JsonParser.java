/*
 * Turns a response into a JSONObject and hands it to a subclass's doInBackgroundJsonParse, which
 * copies fields into a Bundle with the static helpers. A response that is not a JSON object makes
 * the constructor throw, and ParserTask then reports ERROR_PARSE.
 */
package com.brivalor.tritonapp.parser;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parser of JSON responses. A missing field and a JSON null are both absent.
 */
public abstract class JsonParser extends Parser {
    public JsonParser(Context context) {
        super(context);
    }


    protected static abstract class JsonParserTask extends ParserTask {
        public JsonParserTask(Parser parser) {
            super(parser);
        }

        @Override
        protected Bundle parse(String response) throws JSONException {
            // Throws JSONException for text that is not a JSON object, for example an array or an
            // HTML error page.
            return doInBackgroundJsonParse(new JSONObject(response));
        }

        protected abstract Bundle doInBackgroundJsonParse(JSONObject jsonObject) throws JSONException;

        protected static JSONObject getJsonObject(JSONObject jsonContainer, String fieldName) {
            // opt returns null both when the field is missing and when it holds another type.
            return jsonContainer.optJSONObject(fieldName);
        }

        protected static JSONArray getJsonArray(JSONObject jsonContainer, String fieldName) {
            return jsonContainer.optJSONArray(fieldName);
        }

        protected static boolean hasKey(JSONObject jsonObject, String key) {
            // isNull is true for a missing key and for JSON null, so both count as absent.
            return !jsonObject.isNull(key);
        }

        protected static void putStringInBundle(JSONObject jsonObject, String jsonField, Bundle bundle, String bundleField) throws JSONException {
            // An absent field leaves the bundle untouched, so a value already in an enhanced
            // bundle is kept.
            if (hasKey(jsonObject, jsonField))
                bundle.putString(bundleField, jsonObject.getString(jsonField));
        }

        protected static void putIntInBundle(JSONObject jsonObject, String jsonField, Bundle bundle, String bundleField) throws JSONException {
            // getInt throws when the value cannot be read as an int, which ends the whole parse
            // with ERROR_PARSE.
            if (hasKey(jsonObject, jsonField))
                bundle.putInt(bundleField, jsonObject.getInt(jsonField));
        }
    }
}
