/*
 * Builds an event description: a JSON body plus event type, channel, retry count and timeout.
 * Callers set values on EventPayload.Builder with chained setters, then call build(), which copies
 * each builder field into the public final fields. JSON errors in the data setters are printed and
 * swallowed, so the builder stays usable.
 */
package com.adsdk.bi.a.event;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public final class EventPayload {
	public final JSONObject data;
	public final String channel;
	public final String eventType;
	public final int maxRetries;
	public final long timeoutMillis;

	/**
	 * Takes the builder's data object itself, not a copy, so later putData calls on the same
	 * builder also change this payload's data.
	 */
	public EventPayload(Builder builder) {
		this.eventType = builder.eventType;
		this.data = builder.getData();
		this.maxRetries = builder.maxRetries;
		this.channel = builder.channel;
		this.timeoutMillis = builder.timeoutMillis;
	}

	public static class Builder {
		private JSONObject data;
		private String eventType;
		private int maxRetries;
		private String channel;
		private long timeoutMillis;

		/**
		 * Defaults are an empty JSON body, an empty event type and channel, one retry and a 5000
		 * ms timeout.
		 */
		public Builder() {
			this.data = new JSONObject();
			this.eventType = "";
			this.maxRetries = 1;
			this.channel = "";
			this.timeoutMillis = 5000;//默认超时5s
		}

		public Builder setDataEntry(String key, String value) {
			try {
				// Replaces the whole body with a fresh object, so anything set before is dropped
				// and the body holds only this one pair.
				data = new JSONObject();
				data.put(key, value);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			return this;
		}

		public Builder setData(JSONObject data) {
			this.data = data;
			return this;
		}

		public Builder setDataJson(String data) {
			try {
				// If the text is not valid JSON, the constructor throws before the assignment, so
				// the previous body is kept.
				this.data = new JSONObject(data);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			return this;
		}

		/**
		 * 往对象里放入键值对
		 */
		public Builder putData(String key, String value) {
			try {
				this.data.put(key, value);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			return this;
		}

		/**
		 * 根据对象节点往对应的子节点中放入（key, value）
		 * 例如： 传入{"app+":{"appId":"219"}} 传入 appKey AD，得到 {"app+":{"appId":"219","appKey":"AD"}}
		 * @param group 要找的子节点
		 * @param key 要放入的键
		 * @param value 要放入的值
		 */
		public Builder putNestedData(String group, String key, String value) {
			try {
				// Does nothing when no key at any depth of the body equals group.
				JSONObject obj = findNestedObject(data, group);
				if (obj != null) {
					obj.put(key, value);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			return this;
		}

		public Builder setEventType(String eventType) {
			this.eventType = eventType;
			return this;
		}

		public Builder setTimeoutMillis(long timeoutMillis) {
			this.timeoutMillis = timeoutMillis;
			return this;
		}

		public JSONObject getData() {
			return data;
		}

		public Builder setMaxRetries(int maxRetries) {
			this.maxRetries = maxRetries;
			return this;
		}

		public Builder setChannel(String channel) {
			this.channel = channel;
			return this;
		}

		public com.adsdk.bi.a.event.EventPayload build() {
			return new com.adsdk.bi.a.event.EventPayload(this);
		}

		/**
		 * Searches depth-first in the objects' key iteration order, and the first key equal to key
		 * wins. A non-object value under that key is replaced by an empty object so a child can be
		 * added. For example, {"a":{"b":"x"}} with key "b" becomes {"a":{"b":{}}}, and that inner
		 * object is returned. Returns null when nothing matches.
		 */
		private JSONObject findNestedObject(JSONObject o, String key) throws JSONException {
			Iterator<String> iterator = o.keys();
			while (iterator.hasNext()) {
				String k = iterator.next();
				Object value = o.get(k);
				if (k.equals(key)) {
					if (!(value instanceof JSONObject)) {
						o.put(k, new JSONObject());
					}
					return (JSONObject) o.get(k);
				} else if (value instanceof JSONObject) {
					JSONObject found = findNestedObject((JSONObject) value, key);
					if (found != null) {
						return found;
					}
				}

			}
			return null;
		}
	}
}
