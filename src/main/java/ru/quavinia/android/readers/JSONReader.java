/*
 * Empty marker interface; T names the object that each implementing reader builds.
 */
package ru.quavinia.android.readers;

public interface JSONReader<T> {

}
