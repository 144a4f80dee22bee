/*
 * Wraps an IAdapter in a dynamic proxy so that several weakly held listeners can observe one
 * adapter. createProxy picks the adapter's primary interface and builds an AdapterWrapper. It
 * registers that wrapper as the adapter's own get, post and error listener, then returns a proxy
 * over the collected interfaces. Calls on the proxy go to Invoker: equals compares wrappers,
 * listener setters are redirected into the wrapper's lists, and every other call is found by
 * reflection on the adapter and invoked there. When the adapter fires a callback, the wrapper
 * relays it to each live listener of that kind in list order and drops references whose listener
 * is gone.
 */
package de.quadato.lupusec.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.CopyOnWriteArrayList;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.IEditAdapter;
import de.quadato.common.core.log.Log;
import de.quadato.common.threading.Predicate;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

class AdapterWrapper implements IAdapter.OnGetListener, IAdapter.OnPostListener, IAdapter.OnErrorListener {
    /**
     * The wrapped adapter. equals and hashCode are defined by it, so two wrappers of the same
     * adapter compare equal.
     */
    public final IAdapter adapter;
    /**
     * All three listener lists hold WeakReferences. A listener registered only here can be garbage
     * collected and then silently stops receiving callbacks, so callers must keep their own strong
     * reference to it.
     */
    public final CopyOnWriteArrayList<WeakReference<IAdapter.OnErrorListener>> errorListeners;
    public final CopyOnWriteArrayList<WeakReference<IAdapter.OnGetListener>> getListeners;
    /**
     * Interfaces the proxy implements, as returned by collectInterfaces. Invoker also uses them
     * for its method lookup loop and its not-found warning.
     */
    public final List<Class<?>> interfaces;
    /**
     * Simple class name of the adapter, returned by toString.
     */
    public final String name;
    public final CopyOnWriteArrayList<WeakReference<IAdapter.OnPostListener>> postListeners;

    public AdapterWrapper(IAdapter adapter, Class<? extends IAdapter> adapterClass, List<Class<?>> interfaces) {
        this.adapter = adapter;
        this.interfaces = interfaces;
        this.name = adapterClass.getSimpleName();
        this.getListeners = new CopyOnWriteArrayList<>();
        this.postListeners = new CopyOnWriteArrayList<>();
        this.errorListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Wraps the adapter in a proxy that routes its listener registrations through a shared wrapper.
     */
    @Nullable
    public static <R extends IAdapter> R createProxy(R adapter) {
        // A null adapter yields null. So do a missing primary interface and any Throwable raised
        // while building the wrapper or the proxy.
        if (adapter != null) {
            Class<?>[] interfaces = MiscUtil.GetInterfaces(adapter.getClass(), true);
            boolean found = false;
            Class<?> primaryInterface = null;
            // The primary interface is the first one in MiscUtil.GetInterfaces order, skipping
            // IEditAdapter, whose direct super-interfaces include IAdapter. An interface that
            // reaches IAdapter only through another interface does not qualify: with IX extends
            // IAdapter and IY extends IX, only IX can be chosen.
            for (@NonNull Class<?> interfaceClass : interfaces) {
                Class<?> primary = interfaceClass;
                if (Comparators.ClassComparator.equals(interfaceClass, IEditAdapter.class)) {
                    continue;
                }
                Class<?>[] superInterfaces = interfaceClass.getInterfaces();
                for (Class<?> superInterface : superInterfaces) {
                    if (Comparators.ClassComparator.equals(superInterface, IAdapter.class)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    primaryInterface = primary;
                    break;
                }
            }
            if (primaryInterface != null) {
                List<Class<?>> interfaceList = collectInterfaces(adapter, primaryInterface);
                try {
                    AdapterWrapper wrapper = new AdapterWrapper(adapter, adapter.getClass(), interfaceList);
                    // The wrapper is registered on the adapter before the proxy exists. Adapter
                    // callbacks therefore reach the wrapper, which relays them to listeners that
                    // are later registered through the proxy.
                    adapter.setOnGetListener(wrapper);
                    adapter.setOnPostListener(wrapper);
                    adapter.setOnErrorListener(wrapper);
                    // Proxy.newProxyInstance throws IllegalArgumentException if an entry in
                    // interfaceList is not an interface visible from this class loader. That
                    // exception lands in the catch below, and the method then returns null.
                    return (R) Proxy.newProxyInstance(
                            AdapterWrapper.class.getClassLoader(),
                            interfaceList.toArray(new Class<?>[0]),
                            new Invoker(adapter, wrapper)
                    );
                } catch (Throwable exception) {
                    Log.e(AdapterWrapper.class.getSimpleName(), exception);
                    exception.printStackTrace();
                }
            } else {
                Log.e(AdapterWrapper.class.getSimpleName(), "No primary interface found for %s.", String.valueOf(adapter));
            }
        }
        return null;
    }

    @NonNull
    public static <R extends IAdapter> List<Class<?>> collectInterfaces(R adapter, Class<?> supInterface) {
        // Builds the proxy's interface set from three parts: IEditAdapter when the adapter
        // implements it, every implemented interface that directly extends supInterface, and
        // supInterface itself. Duplicates are removed, then the list is sorted with
        // ClassComparator and reversed, which gives that comparator's descending order. For
        // example, an adapter implementing IEditAdapter, IX and IZ extends IX, with supInterface
        // IX, yields IEditAdapter, IX and IZ.
        List<Class<?>> result = new ArrayList<>();
        Class<?>[] interfaces = MiscUtil.GetInterfaces(adapter.getClass(), true);
        List<Class<?>> relevantInterfaces = CollectionsUtil.Where(interfaces, new IsRelevantPredicate(supInterface));
        if (CollectionsUtil.Contains(IEditAdapter.class, interfaces, Comparators.ClassComparator)) {
            result.add(IEditAdapter.class);
        }
        result.addAll(relevantInterfaces);
        result.add(supInterface);

        List<Class<?>> collection = CollectionsUtil.Distinct(result);

        List<Class<?>> sorted = CollectionsUtil.Sort(collection, Comparators.ClassComparator);

        Collections.reverse(sorted);

        return sorted;
    }

    /**
     * Removes all entries whose referent is gone.
     */
    public static <T> void pruneClearedReferences(@NonNull List<WeakReference<T>> list) {
        // Iterating over an array snapshot lets entries be removed from the list without
        // disturbing the loop index. remove(Object) drops the first equal element; for a
        // WeakReference that means the same instance, and a null slot removes one null entry.
        WeakReference<?>[] clone = list.toArray(new WeakReference<?>[0]);

        for (int i = 0; i < clone.length; i++) {
            if (((clone[i] != null) ? clone[i].get() : null) == null) {
                list.remove(clone[i]);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality follows the wrapped adapter. Another wrapper matches when it holds an equal
        // adapter, and a bare IAdapter, a proxy included, is asked whether it equals this adapter.
        // A wrapper whose adapter is null never matches another wrapper.
        if (this == obj) {
            return true;
        }
        if (obj instanceof AdapterWrapper) {
            return (this.adapter != null && this.adapter.equals(((AdapterWrapper) obj).adapter));
        } else if (obj instanceof IAdapter) {
            return obj.equals(this.adapter);
        } else {
            return false;
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Clears and removes every listener reference when the wrapper is finalized, before the
        // superclass finalizer runs.
        while (this.getListeners.size() > 0) {
            WeakReference<IAdapter.OnGetListener> listener = this.getListeners.remove(0);
            if (listener != null) {
                listener.clear();
            }
        }

        while (this.postListeners.size() > 0) {
            WeakReference<IAdapter.OnPostListener> listener = this.postListeners.remove(0);
            if (listener != null) {
                listener.clear();
            }
        }

        while (this.errorListeners.size() > 0) {
            WeakReference<IAdapter.OnErrorListener> listener = this.errorListeners.remove(0);
            if (listener != null) {
                listener.clear();
            }
        }
        super.finalize();
    }

    @Override
    public void onBeforeGet() {
        // Notifies a snapshot of the get listeners, so listeners added or removed during a
        // callback do not change this pass; a newly added listener first hears the next event. A
        // null slot, or a reference whose listener was collected, is cleared and removed along the
        // way. An exception thrown by a listener propagates and skips the listeners after it.
        WeakReference<IAdapter.OnGetListener>[] clone = this.getListeners.toArray(new WeakReference[0]);

        for (int i = 0; i < clone.length; i++) {
            if (clone[i] == null) {
                // Removal is by reference, so entries removed meanwhile cannot shift the target.
                this.getListeners.remove(clone[i]);
            } else {
                IAdapter.OnGetListener listener = clone[i].get();
                if (listener != null) {
                    listener.onBeforeGet();
                } else {
                    clone[i].clear();
                    this.getListeners.remove(clone[i]);
                }
            }
        }
    }

    @Override
    public void onBeforePost() {
        // Same snapshot-and-prune pass as onBeforeGet, run over the post listeners.
        WeakReference<IAdapter.OnPostListener>[] clone = this.postListeners.toArray(new WeakReference[0]);

        for (int i = 0; i < clone.length; i++) {
            if (clone[i] == null) {
                this.postListeners.remove(clone[i]);
            } else {
                IAdapter.OnPostListener listener = clone[i].get();
                if (listener != null) {
                    listener.onBeforePost();
                } else {
                    clone[i].clear();
                    this.postListeners.remove(clone[i]);
                }
            }
        }
    }

    @Override
    public void onDataChange() {
        // Data-change events go to the get listeners; there is no separate list for them.
        WeakReference<IAdapter.OnGetListener>[] clone = this.getListeners.toArray(new WeakReference[0]);

        for (int i = 0; i < clone.length; i++) {
            if (clone[i] == null) {
                this.getListeners.remove(clone[i]);
            } else {
                IAdapter.OnGetListener listener = clone[i].get();
                if (listener != null) {
                    listener.onDataChange();
                } else {
                    clone[i].clear();
                    this.getListeners.remove(clone[i]);
                }
            }
        }
    }

    @Override
    public void onDataUnchanged() {
        // Also sent to the get listeners, with the same snapshot and pruning.
        WeakReference<IAdapter.OnGetListener>[] clone = this.getListeners.toArray(new WeakReference[0]);

        for (int i = 0; i < clone.length; i++) {
            if (clone[i] == null) {
                this.getListeners.remove(clone[i]);
            } else {
                IAdapter.OnGetListener listener = clone[i].get();
                if (listener != null) {
                    listener.onDataUnchanged();
                } else {
                    clone[i].clear();
                    this.getListeners.remove(clone[i]);
                }
            }
        }
    }

    @Override
    public void onGetFailed(int id, @NonNull String message, @Nullable String extra1, @Nullable String extra2) {
        // Get failures, post failures and processing failures all go to the one error-listener
        // list.
        WeakReference<IAdapter.OnErrorListener>[] clone = this.errorListeners.toArray(new WeakReference[0]);

        for (int i = 0; i < clone.length; i++) {
            if (clone[i] == null) {
                this.errorListeners.remove(clone[i]);
            } else {
                IAdapter.OnErrorListener listener = clone[i].get();
                if (listener != null) {
                    listener.onGetFailed(id, message, extra1, extra2);
                } else {
                    clone[i].clear();
                    this.errorListeners.remove(clone[i]);
                }
            }
        }
    }

    @Override
    public void onPostFailed(int id, @NonNull String message, @Nullable String extra1, @Nullable String extra2) {
        // Same relay as onGetFailed, passing the id, the message and both extras unchanged.
        WeakReference<IAdapter.OnErrorListener>[] clone = this.errorListeners.toArray(new WeakReference[0]);

        for (int i = 0; i < clone.length; i++) {
            if (clone[i] == null) {
                this.errorListeners.remove(clone[i]);
            } else {
                IAdapter.OnErrorListener listener = clone[i].get();
                if (listener != null) {
                    listener.onPostFailed(id, message, extra1, extra2);
                } else {
                    clone[i].clear();
                    this.errorListeners.remove(clone[i]);
                }
            }
        }
    }

    @Override
    public void onPostFinished(int id, String message) {
        // Post completion goes to the post listeners, in list order.
        WeakReference<IAdapter.OnPostListener>[] clone = this.postListeners.toArray(new WeakReference[0]);

        for (int i = 0; i < clone.length; i++) {
            if (clone[i] == null) {
                this.postListeners.remove(clone[i]);
            } else {
                IAdapter.OnPostListener listener = clone[i].get();
                if (listener != null) {
                    listener.onPostFinished(id, message);
                } else {
                    clone[i].clear();
                    this.postListeners.remove(clone[i]);
                }
            }
        }
    }

    @Override
    public void onProcessingFailed(Exception e) {
        // The exception is handed to each live error listener as is; nothing here logs or wraps
        // it.
        WeakReference<IAdapter.OnErrorListener>[] clone = this.errorListeners.toArray(new WeakReference[0]);

        for (int i = 0; i < clone.length; i++) {
            if (clone[i] == null) {
                this.errorListeners.remove(clone[i]);
            } else {
                IAdapter.OnErrorListener listener = clone[i].get();
                if (listener != null) {
                    listener.onProcessingFailed(e);
                } else {
                    clone[i].clear();
                    this.errorListeners.remove(clone[i]);
                }
            }
        }
    }

    @Keep
    public void removeOnErrorListener(IAdapter.OnErrorListener listener) {
        // Matching is by identity (==), not equals. With a null argument, the search matches the
        // first reference whose listener was collected, and the prune below removes any others, so
        // no live listener is affected.
        WeakReference<IAdapter.OnErrorListener> item = CollectionsUtil.First(this.errorListeners, entry -> ((entry != null) && (entry.get() == listener)));
        if (item != null) {
            this.errorListeners.remove(item);
            item.clear();
        }
        pruneClearedReferences(this.errorListeners);
    }

    @Keep
    public void removeOnGetListener(IAdapter.OnGetListener listener) {
        // Same identity-based removal as removeOnErrorListener, over the get listeners. Removing a
        // listener that was never added only prunes.
        WeakReference<IAdapter.OnGetListener> item = CollectionsUtil.First(this.getListeners, entry -> ((entry != null) && (entry.get() == listener)));
        if (item != null) {
            this.getListeners.remove(item);
            item.clear();
        }
        pruneClearedReferences(this.getListeners);
    }

    @Keep
    public void removeOnPostListener(IAdapter.OnPostListener listener) {
        // Same identity-based removal, over the post listeners.
        WeakReference<IAdapter.OnPostListener> item = CollectionsUtil.First(this.postListeners, entry -> ((entry != null) && (entry.get() == listener)));
        if (item != null) {
            this.postListeners.remove(item);
            item.clear();
        }
        pruneClearedReferences(this.postListeners);
    }

    @Keep
    public void setOnErrorListener(IAdapter.OnErrorListener listener) {
        // Dropping the old reference first means repeated calls with one listener leave a single
        // entry, now at the end of the notification order. A null listener adds a reference to
        // nothing, which the prune removes at once. Invoker finds this public set... method by
        // reflection to receive the proxy's error-listener registrations.
        WeakReference<IAdapter.OnErrorListener> item = CollectionsUtil.First(this.errorListeners, entry -> ((entry != null) && (entry.get() == listener)));
        if (item != null) {
            this.errorListeners.remove(item);
            item.clear();
        }
        this.errorListeners.add(new WeakReference<>(listener));
        pruneClearedReferences(this.errorListeners);
    }

    @Keep
    public void setOnGetListener(IAdapter.OnGetListener listener) {
        // Same replace-then-append logic as setOnErrorListener; Invoker routes the proxy's
        // get-listener setter here.
        WeakReference<IAdapter.OnGetListener> item = CollectionsUtil.First(this.getListeners, entry -> ((entry != null) && (entry.get() == listener)));
        if (item != null) {
            this.getListeners.remove(item);
            item.clear();
        }
        this.getListeners.add(new WeakReference<>(listener));
        pruneClearedReferences(this.getListeners);
    }

    @Keep
    public void setOnPostListener(IAdapter.OnPostListener listener) {
        // Same replace-then-append logic; Invoker routes the proxy's post-listener setter here.
        WeakReference<IAdapter.OnPostListener> item = CollectionsUtil.First(this.postListeners, entry -> ((entry != null) && (entry.get() == listener)));
        if (item != null) {
            this.postListeners.remove(item);
            item.clear();
        }
        this.postListeners.add(new WeakReference<>(listener));
        pruneClearedReferences(this.postListeners);
    }

    /**
     * Static accessor used by Invoker for its lookup loop and its warning text.
     */
    public static List<Class<?>> getInterfaces(AdapterWrapper wrapper) {
        return wrapper.interfaces;
    }

    @Override
    public int hashCode() {
        // Consistent with wrapper-to-wrapper equals, since equal adapters give equal hashes. A
        // null adapter hashes to 0.
        return Objects.hashCode(this.adapter);
    }

    @Override
    @NonNull
    public String toString() {
        return this.name;
    }

    /**
     * InvocationHandler behind each proxy. It holds the real adapter as target and the wrapper
     * that owns the listener lists.
     */
    public static class Invoker implements InvocationHandler, AdapterInvoker {
        /**
         * Target methods resolved by reflection, keyed by keyOf. A method is cached once a lookup
         * succeeds; failed lookups are not stored and are retried on every call.
         */
        public final HashMap<String, Method> methodCache;
        public final Method onErrorMethod;
        public final Method onGetMethod;
        public final Method onPostMethod;
        public final Object target;
        public final Class<?> targetClass;
        public final AdapterWrapper wrapper;

        public Invoker(Object target, AdapterWrapper wrapper) {
            Method onGetMethod = null;
            Method onPostMethod = null;
            Method onErrorMethod = null;
            this.target = target;
            this.targetClass = target.getClass();
            this.wrapper = wrapper;
            this.methodCache = new HashMap<>();
            // Find the wrapper's listener setters, which are routed to the wrapper instead of the target
            try {
                Method[] methods = AdapterWrapper.class.getMethods();
                for (Method method : methods) {
                    Class<?>[] paramTypes = method.getParameterTypes();
                    // Records public wrapper setters taking a single listener parameter. If
                    // several match one listener type, the one seen last in getMethods order is
                    // kept.
                    if (paramTypes.length == 1 && method.getName().startsWith("set")) {
                        if (IAdapter.OnGetListener.class.equals(paramTypes[0])) {
                            if (!method.isAccessible()) {
                                method.setAccessible(true);
                            }
                            onGetMethod = method;
                        } else if (IAdapter.OnPostListener.class.equals(paramTypes[0])) {
                            if (!method.isAccessible()) {
                                method.setAccessible(true);
                            }
                            onPostMethod = method;
                        } else if (IAdapter.OnErrorListener.class.equals(paramTypes[0])) {
                            if (!method.isAccessible()) {
                                method.setAccessible(true);
                            }
                            onErrorMethod = method;
                        }
                    }
                }
            } catch (Exception e) {
                // If the scan throws, setter fields for kinds not yet found stay null, and invoke
                // then sends those setter calls to the target instead.
                e.printStackTrace();
            }
            // If MiscUtil.GetMethod finds hashCode on the target, it is cached up front under its
            // keyOf key. A proxy hashCode call whose key matches then skips the reflective lookup.
            Method hashCodeMethod = MiscUtil.GetMethod(this.targetClass, "hashCode");
            if (hashCodeMethod != null) {
                this.methodCache.put(keyOf(hashCodeMethod), hashCodeMethod);
            }
            this.onGetMethod = onGetMethod;
            this.onPostMethod = onPostMethod;
            this.onErrorMethod = onErrorMethod;
        }

        @NonNull
        public static String keyOf(@NonNull Method method) {
            // Name and parameter types together keep overloads apart. m(A, B) keys as "m!"
            // followed by A and B joined by a comma, as StringUtil.Join renders them.
            return method.getName() + "!" + StringUtil.Join(",", method.getParameterTypes());
        }

        @Override
        public void detachOnGetListener(IAdapter.OnGetListener listener) {
            // A missing wrapper or a null listener makes this a no-op.
            if (!(this.wrapper == null || listener == null)) {
                this.wrapper.removeOnGetListener(listener);
            }
        }

        @Override
        public void detachOnErrorListener(IAdapter.OnErrorListener listener) {
            // A missing wrapper or a null listener makes this a no-op.
            if (!(this.wrapper == null || listener == null)) {
                this.wrapper.removeOnErrorListener(listener);
            }
        }

        @Override
        public Object invoke(@NonNull Object obj, @NonNull Method method, Object[] args) throws Throwable {
            String key = keyOf(method);
            String name = method.getName();
            // equals on the proxy becomes wrapper equality, so proxy.equals(adapter) holds for the
            // wrapped adapter. Another proxy counts as an IAdapter and is asked in turn whether it
            // equals this adapter.
            if (name.equals("equals") && args.length == 1) {
                return this.wrapper.equals(args[0]);
            } else if ((this.onGetMethod != null) && name.equals(this.onGetMethod.getName())) {
                return this.onGetMethod.invoke(this.wrapper, args);
            } else {
                if ((this.onPostMethod != null) && name.equals(this.onPostMethod.getName())) {
                    return this.onPostMethod.invoke(this.wrapper, args);
                } else if (!((this.onErrorMethod == null) || !name.equals(this.onErrorMethod.getName()))) {
                    return this.onErrorMethod.invoke(this.wrapper, args);
                } else {
                    // Every other call, including hashCode and toString, is resolved on the
                    // adapter's class by the proxy method's name and parameter types.
                    Method targetMethod = this.methodCache.get(key);
                    if (targetMethod == null) {
                        // The lookup is always done on the target's class, once per wrapped interface
                        for (Class<?> cls : AdapterWrapper.getInterfaces(this.wrapper)) {
                            try {
                                // With an empty interface list the loop body never runs,
                                // targetMethod stays null, and the call ends in
                                // NoSuchMethodException.
                                targetMethod = this.targetClass.getMethod(method.getName(), method.getParameterTypes());
                                this.methodCache.put(key, targetMethod);
                                break;
                            } catch (NoSuchMethodException e) {
                            }
                        }
                    }

                    if (targetMethod != null) {
                        try {
                            // args is null for no-argument methods, and Method.invoke accepts that
                            // for a method without parameters.
                            return targetMethod.invoke(this.target, args);
                        } catch (InvocationTargetException e) {
                            // Unwrapping rethrows the adapter's own exception to the proxy caller
                            // instead of the reflective wrapper.
                            throw e.getCause();
                        }
                    }

                    // Reaching here means the adapter's class has no public method with this
                    // signature. Unless the interface method declares NoSuchMethodException, the
                    // proxy caller receives it as UndeclaredThrowableException.
                    Log.w(this, "Method \"%s\" not found in %s.", method.getName(), StringUtil.Join(", ", AdapterWrapper.getInterfaces(this.wrapper)));

                    throw new NoSuchMethodException(method.getName());
                }
            }
        }
    }

    /**
     * Filter for collectInterfaces. It accepts non-null interfaces whose direct super-interfaces
     * contain requiredInterface, as judged by CollectionsUtil.Contains; classes and indirect
     * descendants are rejected.
     */
    public static class IsRelevantPredicate implements Predicate<Class<?>> {
        public final Class<?> requiredInterface;

        public IsRelevantPredicate(Class<?> requiredInterface) {
            this.requiredInterface = requiredInterface;
        }

        @Override
        public boolean evaluate(Class<?> item) {
            return item != null && (item.isInterface()) && CollectionsUtil.Contains(this.requiredInterface, item.getInterfaces());
        }
    }
}
