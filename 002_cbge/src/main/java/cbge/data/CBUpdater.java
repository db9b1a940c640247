package cbge.data;

import java.io.Serializable;

/**
 * Zum aktualisieren von Daten in der {@link CBMemory}
 * 
 *
 * @param <T>
 */
public interface CBUpdater<T extends Serializable> {
	
	public void update(T object);
	
}
