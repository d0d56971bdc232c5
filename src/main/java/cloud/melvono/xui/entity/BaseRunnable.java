/*
 * Runnable base carrying an arbitrary public tag object for subclasses.
 */
package cloud.melvono.xui.entity;

public abstract class BaseRunnable implements Runnable {

    public Object tag;

}
