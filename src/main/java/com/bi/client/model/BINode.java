/*
 * Builds one BI record: a JSON payload plus base info, a strategy number, a target url and a
 * period, gathered by Builder and fixed into final fields by buildNode(). The buildBi and
 * reBuildBi methods either replace the payload or add string entries, including under a nested
 * parent found by a depth-first key search.
 */
package com.bi.client.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class BINode {


    public final JSONObject bi;
    public final String baseInfo;
    public final int strategy;
    public final String url;
    public final long period;

    public BINode(Builder builder) {

        this.baseInfo = builder.mBaseInfo;
        // build() returns the builder's JSONObject itself, so later buildBi(key, value) calls on
        // the same builder also change this node's bi.
        this.bi = builder.build();
        this.strategy = builder.mStrategy;
        this.url = builder.mUrl;
        this.period = builder.period;

    }


    public static class Builder {


        private JSONObject biObj;
        private String mBaseInfo = "";
        /**
         * Defaults when not set: strategy 1, period 5000 from 5 * 1000L, and empty base info and
         * url.
         */
        private int mStrategy = 1;
        private String mUrl = "";

        private long period = 5 * 1000L;

        public Builder() {

            biObj = new JSONObject();


        }

        /**
         * 清空重新构建
         *
         * @param key
         * @param value
         * @return
         */
        public Builder reBuildBi(String key, String value) {

            try {

                // A fresh object is made before the put, so even if the put fails the old entries
                // are gone.
                biObj = new JSONObject();
                biObj.put(key, value);

            } catch (JSONException e) {

                e.printStackTrace();
            }

            return this;


        }


        /**
         *
         * @param obj
         * @return
         */

        public Builder buildBi(JSONObject obj) {


            // Keeps the given object itself; with null here, later put-style buildBi calls throw
            // NullPointerException.
            biObj = obj;
            return this;


        }


        /**
         * json字符串
         *
         * @param json
         * @return
         */
        public Builder buildBi(String json) {


            try {

                biObj = new JSONObject(json);

            } catch (JSONException e) {

                // The constructor throws before the assignment, so an unparsable string leaves the
                // previous payload in place.
                e.printStackTrace();
            }

            return this;


        }


        public Builder buildBi(String key, String value) {

            try {

                // Adds or overwrites a top-level key; other entries are kept.
                biObj.put(key, value);

            } catch (JSONException e) {

                e.printStackTrace();

            }
            return this;
        }

        /**
         * @param parentKey 父节点key  如果父节点存在但不是JSONObject 就替换为空的JSONObject；不存在则不添加
         * @param key
         * @param value
         * @return
         */
        public Builder buildBi(String parentKey, String key, String value) {
            try {


                JSONObject parent = isExit(biObj, parentKey);

                // When no key at any depth matches, nothing is added and no error is raised.
                if (parent != null) {

                    parent.put(key, value);

                }


            } catch (JSONException e) {

                e.printStackTrace();

            }

            return this;
        }


        public Builder buildBaseInfo(String base) {

            mBaseInfo = base;
            return this;

        }

        public Builder buildPeriod(long period) {

            this.period = period;

            return this;

        }


        public JSONObject build() {


            return biObj;
        }


        public Builder buildStrategy(int s) {

            mStrategy = s;

            return this;

        }


        public Builder buildUrl(String url) {
            mUrl = url;

            return this;

        }


        public BINode buildNode() {


            return new BINode(this);

        }


        /**
         * @param b
         * @param key
         * @return b中是否包含key  同时如果是JSONObject 就直接返回对象
         * @throws JSONException
         */
        private JSONObject isExit(JSONObject b, String key) throws JSONException {

            // Searches depth-first: each key of b is checked, and a non-matching key whose value
            // is a JSONObject is searched before the next key; values inside JSONArrays are not
            // searched.
            JSONObject b2;
            Iterator<String> it = b.keys();
            while (it.hasNext()) {

                String name = it.next();

                Object ob = b.get(name);

                boolean eq = name.equals(key);

                if (eq) {

                    // A match holding a non-object value is replaced by an empty object; for a
                    // payload {"a":{"b":"x"}}, buildBi("b","k","v") yields {"a":{"b":{"k":"v"}}}.
                    if (!(ob instanceof JSONObject))
                        b.put(name, new JSONObject());

                    b2 = (JSONObject) b.get(name);
                    return b2;

                }


                if (ob instanceof JSONObject) {

                    b2 = (JSONObject) ob;
                    JSONObject found = isExit(b2, key);
                    if (found != null)
                        return found;

                }


            }


            return null;
        }


    }


}
