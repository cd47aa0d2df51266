/*
 * Registers ForwardDto as the single DTO type of group "FW" and hands out its creator either by
 * position or by name. The constructor puts the same DtoCreatorForwardDto into a one-slot array
 * and a map. That inner creator lazily builds and caches one ForwardDto and one ForwardDtoHandle,
 * while its getNew methods return fresh objects without caching them. getNewDtoCreatorFac builds a
 * separate factory, so cached objects are never shared between factories.
 */
package com.melvitro.dto.creator;

import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.creator.BaseDtoCreator;
import com.melvitro.dto.base.creator.DtoCreatorFac;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;

import java.util.HashMap;
import java.util.Vector;

public class DtoCreatorFacFW extends DtoCreatorFac {

    /**
     * Indexed by dictionary position, with length 1, so getDtoCreator(int) throws
     * ArrayIndexOutOfBoundsException for any index other than 0.
     */
    private BaseDtoCreator [] dtoCreators = null;
    private HashMap<String, BaseDtoCreator> dtoCreatorsMap = null;

    /**
     * initDtoHolders does not read dtoGroupName or dtoGroup, which are set only after it returns.
     */
    public DtoCreatorFacFW () {
        initDtoHolders();
        dtoGroupName = "FW";
        dtoGroup = 18;
    }

    public int getDtoGroupVersion() {
        return 3;
    }

    public void initDtoHolders() {
        dtoCreators = new BaseDtoCreator[1];
        dtoCreatorsMap = new HashMap<String, BaseDtoCreator>();

        // The array index and the map key must name the same creator, so getDtoCreator(0) and
        // getDtoCreator("ForwardDto") agree.
        dtoCreators[0] = new DtoCreatorForwardDto();
        dtoCreatorsMap.put("ForwardDto", dtoCreators[0]);

    }

    public DtoCreatorFac getNewDtoCreatorFac() {
        return new DtoCreatorFacFW();
    }


    public BaseDtoCreator getDtoCreator(int dtoDictIndex) {
        return dtoCreators[dtoDictIndex];
    }

    /**
     * Returns null for any name other than "ForwardDto", because HashMap.get finds no entry for
     * it.
     */
    public BaseDtoCreator getDtoCreator(String dtoName) {
        return dtoCreatorsMap.get(dtoName);
    }
    
    /**
     * Both getters hand out the factory's own array and map rather than copies, so a caller's
     * changes also change what getDtoCreator returns.
     */
    public BaseDtoCreator[] getDtoCreators() {
        return dtoCreators;
    }
    
    public HashMap<String, BaseDtoCreator> getDtoCreatorsMap() {
        return dtoCreatorsMap;
    }

    /**
     * Each getDtoHandle call creates and caches a handle in any creator that has none yet.
     */
    public Vector<DTOBaseHandle> getDtoHandlesAsVec() {
        Vector<DTOBaseHandle> vec = new Vector<DTOBaseHandle>();
        for (int i = 0; i < dtoCreators.length; i++)
            vec.addElement(dtoCreators[i].getDtoHandle());
        return vec;
    }

    /**
     * A creator is included only when its getBaseHandle() is non-null, and the handle added is the
     * one getDtoHandle() returns.
     */
    public Vector<DTOBaseHandle> getAllNotNullHandles() {
        Vector<DTOBaseHandle> vec = new Vector<DTOBaseHandle>();
        for (int i = 0; i < dtoCreators.length; i++)
            if (dtoCreators[i].getBaseHandle() != null)
                vec.addElement(dtoCreators[i].getDtoHandle());
        return vec;
    }




   // ---------------------------------------- DTO CONTROL OBJECTS ---------------------------- //
    class DtoCreatorForwardDto extends BaseDtoCreator {

        public DtoBase setNewDto() {
            dto = new ForwardDto ();
            return dto;
        }

        public DtoBase getNewDto() {
            return new ForwardDto ();
        }

        public DtoBase getNewDto(Object [] values, byte [] modified, Object [] childsParents) {
            return new ForwardDto (values, modified, childsParents);
        }

        public DTOBaseHandle setNewDtoHandle() {
            handle = new ForwardDtoHandle();
            return handle;
        }

        public DTOBaseHandle getNewDtoHandle() {
            return new ForwardDtoHandle();
        }

        /**
         * Creates the cached DTO on first use. getCachedDto reads the same field without creating
         * it, so it can return null.
         */
        public DtoBase getDto () {
            if (dto == null) 
                dto = new ForwardDto ();
            return dto;
        }

        @Override
        public DTOBaseHandle getDtoHandle () {
            if (handle == null)
                handle = new ForwardDtoHandle();
            return handle;
        }

        public DtoBase getCachedDto () {
            return dto;
        }

        public DTOBaseHandle getCachedDtoHandle () {
            return handle;
        }

        /**
         * Passing null makes the next getDto call build a fresh ForwardDto.
         */
        public void setDto (DtoBase dto) {
            this.dto = dto;
        }
    }

}
