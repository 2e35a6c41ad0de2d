/*
 * Free talk over the iFlytek IST web API (RTASRModelImplIfApi with both languages as candidates);
 * ML Kit tells the languages apart and MTModelImplIfOversea translates.
 */
package com.selviro.ai.model;

public class FreeTalkModelImplIfApi extends FreeTalkModelImplBase {

    public FreeTalkModelImplIfApi() {
        super(new RTASRModelImplIfApi(), new MTModelImplIfOversea(), false);
    }
}
