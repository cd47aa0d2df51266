/*
 * Keeps a map of root DTOs keyed by their ExtDtoObj id, and merges incoming DTO trees into it so
 * that each id is held once under its parent. A table of DtoHolderInfo entries, indexed by group
 * and dictionary index and loaded through DtoHolderCfgFac, picks for each parent one of two index
 * routines. One routine scans the parent's child slot; the other looks the id up in a map on the
 * parent's ExtDtoObj. Adding a new root indexes its whole subtree, while adding a root whose id is
 * already stored merges its values and children into the stored one and notifies the optional
 * listener. Other operations null primary and foreign keys through whole trees and remove DTOs
 * again.
 */
package com.melvitro.dto.base.holder;

import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.ForeignHolder;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;


/**
 * Keys are ExtDtoObj ids and values are root DtoBase objects; the map is a raw HashMap, so callers
 * cast on get.
 */
public class DtoHolder extends HashMap implements  Serializable{

    private static final long serialVersionUID = 301077366599181567L;
    /**
     * Holder configuration indexed as [groupIndex][dtoDictIndex]; the usedIndexRoutine of each
     * entry picks a slot in indexes. Rows for groups that the configuration never filled stay
     * null.
     */
    private DtoHolderInfo[][] usedHolderInfos = null;
    /**
     * Order matters: usedIndexRoutine 0 selects the slot-scanning routine and 1 selects the id-map
     * routine. Both are inner classes and update this holder's counter.
     */
    private BaseDtoHolderIndexRoutine[] indexes = new BaseDtoHolderIndexRoutine[] {new NormalDtoHolderIndexRoutine(), new MapDtoHolderIndexRoutine()};
    /**
     * When false, merging only matches, links or descends into children, and the stored field
     * values are left as they are.
     */
    private boolean mergeDtoValues = false;
    private boolean overwriteByMerge = false;
    private boolean overwriteWithNullValues = false;
    private String usedHolderCfgStr = "";
    private DtoHolderListener dtoHolderListener = null;
    /**
     * Incremented by the routines for each child that is indexed or externally added, and
     * decremented on child removal; roots put into the map are not counted.
     */
    private int DtoHolderIntanceCount = 0;

    public DtoHolder(String usedHolder, boolean mergeDtoValues, boolean overwriteByMerge, boolean overwriteWithNullValues) throws Exception {
        this.mergeDtoValues = mergeDtoValues;
        this.overwriteByMerge = overwriteByMerge;
        this.overwriteWithNullValues = overwriteWithNullValues;
        init(usedHolder);
    }

    public DtoHolder(String usedHolder) throws Exception {
        init(usedHolder);

    }
    
    private void init(String usedHolder) throws Exception{
        long start = System.currentTimeMillis();
        usedHolderCfgStr = usedHolder;
        DtoHolderCfgFac dtoHolderCfgFac = new DtoHolderCfgFac();
        
        this.usedHolderInfos = dtoHolderCfgFac.getHolderCfg(usedHolder).getIdSet();
    }
    
    /**
     * Used by clone; takes the table as given and leaves the merge flags, listener and counter at
     * their defaults.
     */
    public DtoHolder(String usedHolderCfgStr, DtoHolderInfo[][] usedHolderInfos){
        this.usedHolderCfgStr = usedHolderCfgStr;
        this.usedHolderInfos = usedHolderInfos;
    }

    @Override
    public Object clone(){
        DtoHolder holder = new DtoHolder(this.usedHolderCfgStr,this.usedHolderInfos);
        holder.putAll(this);
        return holder;
    }

    /**
     * Walks each root and its whole subtree. Map keys are left unchanged, so roots stay under
     * their old ids after their key fields are nulled. modifiedFieldsStatus takes one of the
     * SET_ModifiedFields constants.
     */
    public void clearHolderPksAndForeignKeys(int modifiedFieldsStatus) throws Exception{
        sysLog.info("DtoHolder.clearHolderPksAndForeignKeys ... start .... DtoHolder.size: " + this.size());
        Iterator it = this.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            DtoBase dtoBase = (DtoBase) get(key);
            clearDtoPksAndForeignKeys(dtoBase,modifiedFieldsStatus);
        }
    }

    /**
     * The handle for the DTO type is found through the group and dictionary indexes, and it
     * supplies the PK field indexes and the foreign-key holders.
     */
    private void clearDtoPksAndForeignKeys(DtoBase dtoBase, int modifiedFieldsStatus) throws Exception{
        DTOBaseHandle handle = DtoGroupCreatorFac.getCreatorFac(dtoBase.getDtoGroupIndex()).getDtoCreator(dtoBase.getDtoDictIndex()).getDtoHandle();
        sysLog.info("DtoHolder.clearDtoPksAndForeignKeys for DTO : " + handle.getName() + ", PKs.length : " +
            handle.getpKIndexes().length + ", Foreigns.length : " + handle.getVecForeign().size());
        // SET_ModifiedFields_NOT, or any other value, leaves the modified flags untouched.
        if (SET_ModifiedFields_TRUE == modifiedFieldsStatus) {
            dtoBase.setAllModifiedFields(true);
        } else if (SET_ModifiedFields_FALSE == modifiedFieldsStatus) {
            dtoBase.setAllModifiedFields(false);
        }

        for (int i = 0; i < handle.getpKIndexes().length; i++) {
            if (sysLog.isDebugEnabled()) {
                sysLog.debug("DtoHolder.clearDtoPksAndForeignKeys clear PK field : " +
                    handle.getFieldDef(handle.getpKIndexes()[i]).getName());
            }
            dtoBase.setDtoValueFast(handle.getpKIndexes()[i], null);
        }

        // Each ForeignHolder names the local field that holds the reference; that field is nulled,
        // and this method does not touch the referenced DTO.
        for (int foreignIndex = 0; foreignIndex < handle.getVecForeign().size(); foreignIndex++) {
            if (sysLog.isDebugEnabled()) {
                sysLog.debug(
                    "DtoHolder.clearDtoPksAndForeignKeys clear Foreign field : " +
                    handle.getFieldDef(((ForeignHolder) handle.getVecForeign()
                                        .get(foreignIndex)).getMyIndex()).getName());
            }

            ForeignHolder fholder = (ForeignHolder) handle.getVecForeign().get(foreignIndex);
            dtoBase.setDtoValueFast(fholder.getMyIndex(), null);
        }

        // The first getChildEndIndex entries of childsParents are child slots. A null entry means
        // the slot is empty, an ArrayList holds a to-many relation, and anything else is a single
        // child. addDto, mergeDto and mergeDtoHolders walk the same layout.
        Object[] childsParents = dtoBase.getChildsParents();
        for (int i = 0; i < dtoBase.getChildEndIndex(); i++) {
            Object child = childsParents[i];
            if (child == null)
                continue;
            if (child instanceof ArrayList) {
                ArrayList list = (ArrayList) child;
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    clearDtoPksAndForeignKeys((DtoBase) list.get(j), modifiedFieldsStatus);
                }
            } else {
                clearDtoPksAndForeignKeys((DtoBase) child, modifiedFieldsStatus);
            }
        }
    }

    /**
     * Each incoming root is matched by its ExtDtoObj id rather than by its map key, so incoming
     * roots must already carry an ExtDtoObj. An unmatched root is stored as it is, without
     * indexing its children or notifying the listener; a matched root is merged into the stored
     * one.
     */
    public void mergeDtoHolders(DtoHolder newDtoHolder) throws Exception {
        Iterator it = newDtoHolder.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            DtoBase dtoBase = (DtoBase) newDtoHolder.get(key);
            ExtDtoObj extDtoObj = (ExtDtoObj) dtoBase.getExtObj();
            DtoBase oldDtoBase = (DtoBase) get(extDtoObj.id);
            if (oldDtoBase == null) {
                put(extDtoObj.id, dtoBase);
                continue;
            }
            mergeDtoHolders(oldDtoBase, dtoBase);
        }
    }

    /**
     * Uses the four-argument mergeValues, which, unlike mergeDto, also passes
     * overwriteWithNullValues and the per-type template from getNotSetModifyNotNullTagsDtos (null
     * when none is registered).
     */
    private void mergeDtoHolders(DtoBase rootDto, DtoBase newDto) throws Exception {
        if (mergeDtoValues) {
            rootDto.mergeValues(newDto, overwriteByMerge,overwriteWithNullValues,this.getNotSetModifyNotNullTagsDtos(rootDto.getDtoGroupIndex(),
                        rootDto.getDtoDictIndex()));
        }
        Object[] childsParents = newDto.getChildsParents();
        for (int i = 0; i < newDto.getChildEndIndex(); i++) {
            Object child = childsParents[i];
            if (child == null)
                continue;
            if (child instanceof ArrayList) {
                ArrayList list = (ArrayList) child;
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    DtoBase dtoBNew = (DtoBase) list.get(j);
                    ExtDtoObj edo = new ExtDtoObj(dtoBNew, usedHolderInfos[dtoBNew.
                                                  getDtoGroupIndex()][dtoBNew.getDtoDictIndex()]);

                    // The routine slot is chosen from the parent's own entry, as in mergeDto.
                    BaseDtoHolderIndexRoutine inextRoutine = (BaseDtoHolderIndexRoutine) indexes[usedHolderInfos[rootDto.getDtoGroupIndex()][rootDto.getDtoDictIndex()].usedIndexRoutine];
                    DtoBase oldChildDto = inextRoutine.findDto(dtoBNew,
                            rootDto);
                    // On a match, recurse so that grandchildren are matched too. With no match,
                    // attach the child to the stored parent, index it together with its subtree,
                    // then notify the listener with the stored parent.
                    if (oldChildDto != null) {
                        mergeDtoHolders(oldChildDto, dtoBNew);
                    } else {
                        rootDto.addOrSetDto(dtoBNew);
                        inextRoutine.addDtos(dtoBNew,rootDto);
                        if (this.dtoHolderListener != null){
                            this.dtoHolderListener.dtoAdded(dtoBNew,rootDto);
                        }
                    }
                }
            } else {
                // A single-child slot gets the same match-or-attach handling as each list element
                // above.
                DtoBase dtoBNew = (DtoBase) child;
                ExtDtoObj edo = new ExtDtoObj(dtoBNew, usedHolderInfos[dtoBNew.getDtoGroupIndex()][dtoBNew.getDtoDictIndex()]);
                BaseDtoHolderIndexRoutine inextRoutine = (BaseDtoHolderIndexRoutine) indexes[usedHolderInfos[rootDto.getDtoGroupIndex()][rootDto.getDtoDictIndex()].usedIndexRoutine];
                DtoBase oldChildDto = inextRoutine.findDto(dtoBNew,
                        rootDto);
                if (oldChildDto != null) {
                    mergeDtoHolders(oldChildDto, dtoBNew);
                } else {
                    rootDto.addOrSetDto(dtoBNew);
                    inextRoutine.addDtos(dtoBNew,rootDto);
                    if (this.dtoHolderListener != null){
                        this.dtoHolderListener.dtoAdded(dtoBNew,rootDto);
                    }
                }
            }
        }
    }

    /**
     * Returns this holder itself, not a copy, so changes go straight into the holder.
     */
    public HashMap getMapDtoHolder() {
        return this;
    }

    /**
     * Builds an ExtDtoObj from the table when the DTO has none, then looks up the stored root with
     * the same id; returns null if no root has that id.
     */
    public DtoBase getRootDto(DtoBase dto) throws Exception {
        ExtDtoObj extDtoObj = (ExtDtoObj) dto.getExtObj();
        if (extDtoObj == null) {
            extDtoObj = new ExtDtoObj(dto, usedHolderInfos[dto.getDtoGroupIndex()][dto.getDtoDictIndex()]);
        }
        return (DtoBase) get(extDtoObj.id);
    }

    /**
     * The routine is chosen by the parent's table entry. With the slot-scanning routine, the
     * search covers only the parent's slot for the child's dictionary index.
     */
    public DtoBase findDto(DtoBase parentDtoForFind, DtoBase dtoIdToFind) throws
            Exception {
        if (dtoIdToFind.getExtObj() == null) {
            ExtDtoObj edt = new ExtDtoObj(dtoIdToFind,
                                          usedHolderInfos[dtoIdToFind.getDtoGroupIndex()][
                                          dtoIdToFind.getDtoDictIndex()]);
        }

        return (
                indexes[usedHolderInfos[parentDtoForFind.getDtoGroupIndex()][parentDtoForFind.
                        getDtoDictIndex()].usedIndexRoutine]).findDto(dtoIdToFind,
                parentDtoForFind);
    }

    /**
     * Each element goes through addRootDto in list order, so a later element with a duplicate id
     * is merged into the earlier one.
     */
    public void addRootDtos(ArrayList dtos) throws Exception {
        for (int i = 0; i < dtos.size(); i++) {
            addRootDto((DtoBase) dtos.get(i));
        }
    }

    /**
     * A DTO flagged reusedInCache is skipped entirely. A new id has its subtree indexed before the
     * root is stored, and the listener is told with a null parent. An existing id keeps the stored
     * root and merges the incoming one into it.
     */
    public void addRootDto(DtoBase dto) throws Exception {
        ExtDtoObj extDtoObj = (ExtDtoObj) dto.getExtObj();
        if (extDtoObj == null) {
            extDtoObj = new ExtDtoObj(dto,
                                      usedHolderInfos[dto.getDtoGroupIndex()][dto.getDtoDictIndex()]);
        } else if (extDtoObj.reusedInCache) {
            return;
        }
        DtoBase oldDto = (DtoBase) get(extDtoObj.id);
        if (oldDto == null) {
            addDto(dto);
            put(extDtoObj.id, dto);
            if (this.dtoHolderListener != null){
                this.dtoHolderListener.dtoAdded(dto,null);
            }
            return;
        }
        mergeDto(dto, oldDto);
    }

    /**
     * Stores the root without indexing its children or notifying the listener; an existing root
     * with the same id is replaced, not merged.
     */
    public void addExtRootDto(DtoBase dto) throws Exception {
        ExtDtoObj extDtoObj = (ExtDtoObj) dto.getExtObj();
        if (extDtoObj == null) {
            extDtoObj = new ExtDtoObj(dto,
                                      usedHolderInfos[dto.getDtoGroupIndex()][dto.getDtoDictIndex()]);
        } else if (extDtoObj.reusedInCache) {
            return;
        }
        put(extDtoObj.id, dto);
    }

    /**
     * Links one child through the parent's routine via addExtDtos. The child is set on the parent
     * (and, with the id-map routine, recorded in the parent's map), but its own children are not
     * indexed.
     */
    public void addExtDto(DtoBase dto, DtoBase parent) throws Exception {

        if (dto.getExtObj() == null) {
            ExtDtoObj edt = new ExtDtoObj(dto,
                                          usedHolderInfos[dto.getDtoGroupIndex()][
                                          dto.getDtoDictIndex()]);
        }
        indexes[usedHolderInfos[parent.getDtoGroupIndex()][parent.getDtoDictIndex()].usedIndexRoutine].addExtDtos(dto, parent);

    }

    /**
     * With a parent, only the parent's routine is updated: the id-map routine drops the id from
     * the parent's map, both routines decrement the counter, and the child stays in the parent's
     * slot. Without a parent, the root is dropped from the map only if the stored object has the
     * same class.
     */
    public void removeDto(DtoBase dto, DtoBase parent) throws Exception {
        if (dto.getExtObj() == null) {
            ExtDtoObj edt = new ExtDtoObj(dto,
                                          usedHolderInfos[dto.getDtoGroupIndex()][
                                          dto.getDtoDictIndex()]);
        }
        if (parent != null) {
            indexes[usedHolderInfos[parent.getDtoGroupIndex()][parent.getDtoDictIndex()].usedIndexRoutine].removeDtos(dto, parent);
        } else {
            DtoBase dtoStored = (DtoBase) get(((ExtDtoObj) dto.getExtObj()).id);
            if (dtoStored != null && dtoStored.getClass().equals(dto.getClass())) {
                remove(((ExtDtoObj) dto.getExtObj()).id);
            }
        }
    }

    /**
     * Indexes the children of dto through dto's own routine; addDtos calls back into addDto for
     * each child, so the recursion reaches the whole subtree. Example: root R holding the list [A,
     * B], where A holds C, indexes A (and then C) and B, which raises the counter by 3.
     */
    private void addDto(DtoBase dto) throws Exception {

        Object[] childsParents = dto.getChildsParents();
        for (int i = 0; i < dto.getChildEndIndex(); i++) {
            Object child = childsParents[i];
            if (child == null)
                continue;
            if (child instanceof ArrayList) {
                ArrayList list = (ArrayList) child;
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    DtoBase dtoB = (DtoBase) list.get(j);
                    new ExtDtoObj(dtoB,
                                  usedHolderInfos[dtoB.getDtoGroupIndex()][dtoB.getDtoDictIndex()]);
                    indexes[usedHolderInfos[dto.getDtoGroupIndex()][dto.getDtoDictIndex()].usedIndexRoutine].addDtos(dtoB, dto);
                }
            } else {
                DtoBase dtoB = (DtoBase) child;
                new ExtDtoObj(dtoB,
                              usedHolderInfos[dtoB.getDtoGroupIndex()][dtoB.getDtoDictIndex()]);
                indexes[usedHolderInfos[dto.getDtoGroupIndex()][dto.getDtoDictIndex()].usedIndexRoutine].addDtos(dtoB, dto);
            }
        }
    }

    /**
     * Merges an incoming tree into the stored one. Values go through the two-argument mergeValues
     * when mergeDtoValues is on, then each child is matched by id under oldDto. The routine comes
     * from the incoming dto's table entry.
     */
    private void mergeDto(DtoBase dto, DtoBase oldDto) throws Exception {
        if (mergeDtoValues) {
            oldDto.mergeValues(dto, overwriteByMerge);
        }
        Object[] childsParents = dto.getChildsParents();
        for (int i = 0; i < dto.getChildEndIndex(); i++) {
            Object child = childsParents[i];
            if (child == null)
                continue;
            if (child instanceof ArrayList) {
                ArrayList list = (ArrayList) child;
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    DtoBase dtoB = (DtoBase) list.get(j);
                    ExtDtoObj edo = new ExtDtoObj(dtoB,
                                                  usedHolderInfos[dtoB.getDtoGroupIndex()][dtoB.getDtoDictIndex()]);

                    BaseDtoHolderIndexRoutine inextRoutine = (BaseDtoHolderIndexRoutine) indexes[usedHolderInfos[dto.getDtoGroupIndex()][dto.getDtoDictIndex()].usedIndexRoutine];
                    DtoBase oldChildDto = inextRoutine.findDto(dtoB,
                            oldDto);
                    // Same handling as in mergeDtoHolders: recurse on a match; otherwise attach
                    // the child, index its subtree and notify the listener with the stored parent.
                    if (oldChildDto != null) {
                        mergeDto(dtoB, oldChildDto);
                    } else {
                        oldDto.addOrSetDto(dtoB);
                        inextRoutine.addDtos(dtoB,oldDto);
                        if (this.dtoHolderListener != null){
                            this.dtoHolderListener.dtoAdded(dtoB,oldDto);
                        }
                    }
                }
            } else {
                DtoBase dtoB = (DtoBase) child;
                ExtDtoObj edo = new ExtDtoObj(dtoB,
                                              usedHolderInfos[dtoB.getDtoGroupIndex()][dtoB.getDtoDictIndex()]);
                BaseDtoHolderIndexRoutine inextRoutine = (BaseDtoHolderIndexRoutine) indexes[usedHolderInfos[dto.getDtoGroupIndex()][dto.getDtoDictIndex()].usedIndexRoutine];
                DtoBase oldChildDto = inextRoutine.findDto(dtoB,
                        oldDto);
                if (oldChildDto != null) {
                    mergeDto(dtoB, oldChildDto);
                } else {
                    oldDto.addOrSetDto(dtoB);
                    inextRoutine.addDtos(dtoB,oldDto);
                    if (this.dtoHolderListener != null){
                        this.dtoHolderListener.dtoAdded(dtoB,oldDto);
                    }
                }
            }
        }
    }

    public DtoHolderInfo[][] getUsedHolderInfos() {
        return usedHolderInfos;
    }

    /**
     * Bounds are checked only from above. A negative index throws, and a group row that the
     * configuration never filled is null, so reading its length throws as well.
     */
    public DtoHolderInfo getUsedHolderInfoFor(int dtoGr, int dto) {
        if (dtoGr >= usedHolderInfos.length) {
            return null;
        }
        if (dto >= usedHolderInfos[dtoGr].length) {
            return null;
        }
        return usedHolderInfos[dtoGr][dto];
    }

    public boolean isMergeDtoValues() {
        return mergeDtoValues;
    }

    public void setMergeDtoValues(boolean mergeDtoValues) {
        this.mergeDtoValues = mergeDtoValues;
    }

    public boolean isOverwriteByMerge() {
        return overwriteByMerge;
    }

    public void setOverwriteByMerge(boolean overwriteByMerge) {
        this.overwriteByMerge = overwriteByMerge;
    }

    public String getUsedHolderCfgStr() {
        return usedHolderCfgStr;
    }

    /**
     * Slot-scanning routine: it finds children by walking the parent's slot, keeps no extra index,
     * and on removal only decrements the counter.
     */
    class NormalDtoHolderIndexRoutine extends BaseDtoHolderIndexRoutine implements Serializable{
        private static final long serialVersionUID = 301077366599181567L;

        @Override
        public void addExtDtos(DtoBase childDto, DtoBase dtoParent) throws Exception{
            dtoParent.addOrSetDto(childDto);
            DtoHolderIntanceCount++;
        }

        @Override
        public void addDtos(DtoBase childDto, DtoBase dtoParent) throws Exception{
            addDto(childDto);
            DtoHolderIntanceCount++;
        }

        /**
         * Looks in the parent's slot for the child's dictionary index, whether it holds one child
         * or a list, and returns the first element whose ExtDtoObj id equals the child's. Returns
         * null if the slot is empty or nothing matches; every element must carry an ExtDtoObj.
         */
        @Override
        public DtoBase findDto(DtoBase dto, DtoBase oldDto) throws Exception{
            ExtDtoObj extObj = (ExtDtoObj) dto.getExtObj();
            Object obj = oldDto.getDto(dto.getDtoDictIndex());
            if (obj == null) {
                return null;
            }
            if (obj instanceof ArrayList) {
                ArrayList list = (ArrayList) obj;
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    DtoBase dtoB = (DtoBase) list.get(j);
                    if (extObj.id.equals(((ExtDtoObj) dtoB.getExtObj()).id)) {
                        return dtoB;
                    }
                }
            } else {
                DtoBase dtoB = (DtoBase) obj;
                if (extObj.id.equals(((ExtDtoObj) dtoB.getExtObj()).id)) {
                    return dtoB;
                }
            }
            return null;
        }

        @Override
        public void removeDtos(DtoBase childDto, DtoBase parentDto)  throws Exception{
            DtoHolderIntanceCount--;
        }
    }

    /**
     * Id-map routine: each parent's ExtDtoObj carries a map from child id to child, filled on add
     * and cleared on remove, so each find is a single lookup. Parent and child must both carry an
     * ExtDtoObj.
     */
    class MapDtoHolderIndexRoutine extends BaseDtoHolderIndexRoutine  implements Serializable{
        private static final long serialVersionUID = 301077366599181567L;

        @Override
        public void addExtDtos(DtoBase childDto, DtoBase dtoParent) throws Exception{
            ((ExtDtoObj)dtoParent.getExtObj()).map.put(((ExtDtoObj) childDto.getExtObj()).
                                    id,childDto);
            dtoParent.addOrSetDto(childDto);
            DtoHolderIntanceCount++;

        }

        /**
         * The map entry is written before addDto descends, so the child can already be found under
         * its parent while its subtree is being indexed.
         */
        @Override
        public void addDtos(DtoBase childDto, DtoBase dtoParent) throws Exception{
            ((ExtDtoObj)dtoParent.getExtObj()).map.put(((ExtDtoObj) childDto.getExtObj()).
                                    id,childDto);
            addDto(childDto);
            DtoHolderIntanceCount++;
        }

        /**
         * Looks only in the parent's map, so a child attached without going through addDtos or
         * addExtDtos is not found here.
         */
        @Override
        public DtoBase findDto(DtoBase dto, DtoBase oldDto) throws Exception{
            return (DtoBase) ((ExtDtoObj)oldDto.getExtObj()).map.get(((ExtDtoObj)dto.
                                                           getExtObj()).id);

        }

        @Override
        public void removeDtos(DtoBase childDto, DtoBase parentDto) throws Exception{
            ((ExtDtoObj)parentDto.getExtObj()).map.remove(((ExtDtoObj)childDto.
                    getExtObj()).id);
            DtoHolderIntanceCount--;
        }

    }

    public DtoHolderListener getDtoHolderListener() {
        return dtoHolderListener;
    }

    public void setDtoHolderListener(DtoHolderListener dtoHolderListener) {
        this.dtoHolderListener = dtoHolderListener;
    }

    public int getDtoHolderIntanceCount() {
        return DtoHolderIntanceCount;
    }

    public boolean isOverwriteWithNullValues() {
        return overwriteWithNullValues;
    }

    public void setOverwriteWithNullValues(boolean overwriteWithNullValues) {
        this.overwriteWithNullValues = overwriteWithNullValues;
    }

    /**
     * Optional per-type templates, keyed by the group index followed by the dictionary index as
     * one string; mergeDtoHolders passes them to mergeValues.
     */
    private HashMap<String,DtoBase> mapNotSetModifyNotNullTagsDtos = null;
    public HashMap<String,DtoBase> getMapNotSetModifyNotNullTagsDtos() {
        return mapNotSetModifyNotNullTagsDtos;
    }
    public void setMapNotSetModifyNotNullTagsDtos(HashMap<String,DtoBase> mapNotSetModifyNotNullTagsDtos) {
        this.mapNotSetModifyNotNullTagsDtos = mapNotSetModifyNotNullTagsDtos;
    }

    private DtoBase getNotSetModifyNotNullTagsDtos(int grIndex,int dtoIndex){
        if(mapNotSetModifyNotNullTagsDtos== null)return null;
        // The key is plain concatenation: for example, group 1 and dictionary index 23 give "123",
        // so the map must be filled with keys built the same way.
        return mapNotSetModifyNotNullTagsDtos.get(""+grIndex+dtoIndex);
    }

    /**
     * Values for the modifiedFieldsStatus argument of clearHolderPksAndForeignKeys.
     */
    public static final int SET_ModifiedFields_NOT = 0;
    public static final int SET_ModifiedFields_TRUE = 1;
    public static final int SET_ModifiedFields_FALSE = 2;

    private static transient Logger sysLog = LogManager.getLogger(DtoHolder.class);


}
