/*
 * Checks by reflection whether a Disposable, and every Disposable reachable through its fields,
 * holds no live WeakReference target and no Context. isDisposedRecursive walks the runtime class
 * and each superclass, and checkFieldsDisposed inspects every field declared at one level. The
 * shared processed list stops cycles by skipping targets already visited.
 */
package de.quadato.common;

import android.content.Context;

import de.quadato.common.types.Disposable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Utils, um alle Felder eines Disposables zu überprüfen, ob dispose wirklich alles abgeräumt hat
 * 
 * 
 */
public class DisposableTest {
	public static boolean IsDisposed(Disposable target) {
		// A null target counts as disposed, and each top-level check starts with a fresh list.
		return target == null || (isDisposedRecursive(target, new ArrayList<Object>()));
	}
	
	public static boolean checkFieldsDisposed (Class<?> clazz, Object target, List<Object> processed) {
		if (clazz != null && target != null) {
			Field[] fields = clazz.getDeclaredFields();
			// Potentielle Member unregistriert:
			for (Field field: fields) {
				// setAccessible lets private fields be read. Any failure while reading a field is
				// swallowed below, and that field then passes.
				if (!field.isAccessible())
					field.setAccessible(true);
				
				Object value = null;
				try {
					value = field.get(target);
					
					// Disposable
					if (value instanceof Disposable) {
						if (!isDisposedRecursive((Disposable)value, processed)) {
							StringBuilder errorMessage = new StringBuilder();
							errorMessage.append(clazz.getSimpleName()).append('.').append(field.getName()).append(": IsDisposed()-recursion");
							return false;
						}
					}
		
					// WeakReferenze
					if (value instanceof WeakReference<?>) {
						if (((WeakReference<?>) value).get() != null) {
							StringBuilder errorMessage = new StringBuilder();
							errorMessage.append(clazz.getSimpleName()).append('.').append(field.getName()).append(": WeakReference!");
							return false;
						}
					}
					
					// ContextLeak
					if (value instanceof Context) {
						StringBuilder errorMessage = new StringBuilder();
						errorMessage.append(clazz.getSimpleName()).append('.').append(field.getName()).append(": ContextLeak!");
						return false;
					}
					
				}
				catch(Throwable t){
					;
				}
			}		
		}
		
		return true;
	}
	
	public static boolean isDisposedRecursive(Disposable target, List<Object> processed) {
		// initial
		if (target == null) {
			return true;
		}
		
		// skip
		if (processed.contains(target)) {
			// bereits geprüft
			return true;
		}
		
		// Target bearbeitet
		processed.add(target);
		
		// target prüfen
		Class<?> clazz = target.getClass();
		// getDeclaredFields returns only the fields declared by that exact class, so inherited
		// fields need this climb. It ends after Object, whose superclass is null.
		while (clazz != null) {
			// The first level with a failing field ends the walk with false.
			if (!checkFieldsDisposed(clazz, target, processed)) {
				return false;
			}
			// Nächste Hierarchie
			clazz = clazz.getSuperclass();
		}
		
		// nothing found ...
		return true;
	}
}
