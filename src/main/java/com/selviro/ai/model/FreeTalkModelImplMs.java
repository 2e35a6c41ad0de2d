/*
 * Free talk with the Microsoft Speech SDK (RTASRModelImplMs): continuous language identification
 * between the two languages and speech translation into both, so the engine gives the language
 * heard and the translation into the other one.
 */
package com.selviro.ai.model;

public class FreeTalkModelImplMs extends FreeTalkModelImplBase {

    public FreeTalkModelImplMs() {
        super(new RTASRModelImplMs(), null, true);
    }
}
