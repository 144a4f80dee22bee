/*
 * Coordinates saving a group of ISaveable objects and reports one combined result. Each registered
 * object is kept alongside a snapshot of its data. needsSaving compares live data with those
 * snapshots, and reset or onDataReady replace them. save calls save on each object and counts the
 * outstanding replies in pendingCount. Each onSave callback decrements that count, and the last
 * one runs finishSave, which joins the failure messages and notifies the listener. A dispose call
 * made while a save is outstanding is postponed until finishSave.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.util.StringUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class SaveableManager extends DisposableClass implements ISaveable.OnSaveCallback {

    public final static String tag = SaveableManager.class.getSimpleName();

    public final ConcurrentArrayList<String> errors = new ConcurrentArrayList<>();
    /**
     * Set to null by dispose; after that, add, save, reset and setListener do nothing, and
     * needsSaving reports false.
     */
    public ConcurrentLinkedHashMap<ISaveable,Object> registrars = new ConcurrentLinkedHashMap<>();
    public AtomicInteger pendingCount = null;
    public boolean disposeRequested = false;

    public boolean saving = false;
    public ISaveable.CombinedSaveCallback listener;

    public void add(ISaveable s){
        if(registrars!=null && s!=null) {
            s.setOnSaveCallback(this);
            registrars.put(s, s.getData());
        }
    }

    @Override
    public void dispose() {
        // Tearing down while replies are pending would drop the listener before finishSave
        // reports, so in that case disposal is only flagged.
        if(pendingCount==null) {
            if (registrars != null) {
                registrars.clear();
                registrars = null;
            }
            listener = null;
            super.dispose();
        }else{
            disposeRequested =true;
        }
    }

    public final boolean equals(Object a, Object b){
        if(a==null){
            return b == null;
        }
        return a.equals(b);
    }

    public boolean needsSaving(){
        if(saving) return false;
        if(registrars!=null){
            for(ISaveable s:registrars.keySet()){
                if(s==null)continue;
                Object data=s.getData();
                if(!equals(data,registrars.get(s))){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDataReady(@NonNull ISaveable source, Object data) {
        if(registrars!=null){
            registrars.put(source,data);
        }
    }

    @Override
    public void onSave(boolean success, @Nullable String message) {
        if(!success){
            if(!StringUtil.IsNullOrEmpty(message)){
                errors.add(message);
            }
        }
        if(pendingCount==null)
            return;
        // Only the reply that brings the atomic count to 0 finishes the save, even when replies
        // arrive on several threads.
        if(pendingCount.decrementAndGet()==0) {
             finishSave();
        }
    }

    private void finishSave(){
        boolean success = errors.size() == 0;
        String msg = success ? null : StringUtil.Join("\r\n", errors.toArray(new String[0]));
        saving = false;
        if(listener!=null) {
            listener.onSave(success, msg);
        }
        // Cleared before the dispose check, so a deferred dispose sees no pending save and tears
        // down instead of flagging again.
        pendingCount = null;
        if(disposeRequested){
            dispose();
        }
    }

    public void reset(ISaveable s){
        if(registrars!=null) {
            if (s != null) {
                registrars.put(s, s.getData());
            }

        }
    }

    public synchronized void save(){
        saving = true;
        if(registrars!=null){
            errors.clear();
            // Set before any save call, so replies that arrive synchronously inside s.save()
            // already find the counter. Example: three objects start it at 3, and the third onSave
            // brings it to 0.
            pendingCount = new AtomicInteger(registrars.size());
            if(pendingCount.get()==0){
                finishSave();
                return;
            }
            for(ISaveable s:registrars.keySet()){
                if(s!=null) {
                    s.save();
                }
                else if(pendingCount.decrementAndGet()==0)
                    finishSave();
            }
        }
    }

    public void setListener(ISaveable.CombinedSaveCallback listener) {
        if(registrars!=null) {
            this.listener = listener;
        }
    }

    public void reset() {
        if(registrars!=null) {
            for(ISaveable s:registrars.keySet()){
                if(s!=null) {
                    registrars.put(s, s.getData());
                }
            }
        }
    }
}
