/*
 * Defines a test DTO group of two DTOs and helpers to build instances of it. InfoFac supplies the
 * field definitions and the DtoInfo for each DTO index. CreatorFac supplies creators that build
 * bare ClientDtoBase instances. register installs both under GROUP, and order and item call it
 * before each construction, so the group is known no matter which test runs first.
 */
package com.melvitro.cldto;

import java.util.HashMap;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoGroupDict;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;

/**
 * Test group (DtosTest): an "Order" (name, count, born; child list "items") and an "Item" (text;
 * parent slot "order").
 */
public class TestDtos {
	public static final short GROUP = DtoGroupDict.DtosTest;
	/**
	 * These indices are also the positions in InfoFac.dtoInfos, since getDtoInfo reads the array
	 * directly.
	 */
	public static final short ORDER = 0, ITEM = 1;

	/**
	 * Fills the long DTOFieldDef constructor with the few values these tests vary: the name
	 * (passed twice), the field index, the object type, the dict index of a referenced DTO or -1,
	 * and the field on the other side of a parent and child link; every other argument is an empty
	 * string, false or -1.
	 */
	static DTOFieldDef field(String name, int index, int objType, int dictIndex, DTOFieldDef parentWith) {
		return new DTOFieldDef(name, name, "", "", -1, index, "", "", false, "", "", "", false, objType, "", dictIndex, GROUP, -1,
				parentWith);
	}

	public static class InfoFac extends DtoInfoFac {
		InfoFac() {
			dtoGroup = GROUP;
			dtoGroupName = "Test";
			// Built once and used both among the item's own fields and as the counterpart of the
			// order's items list, so both sides share one definition object.
			DTOFieldDef itemParent = field("order", 1, DTOFieldDef.OBJ_TYPE_DTO, ORDER, null);
			DTOFieldDef[] item = { field("text", 0, DTOFieldDef.OBJ_TYPE_STRING, -1, null), itemParent };
			DTOFieldDef[] order = { field("name", 0, DTOFieldDef.OBJ_TYPE_STRING, -1, null),
					field("count", 1, DTOFieldDef.OBJ_TYPE_INTEGER, -1, null),
					field("born", 2, DTOFieldDef.OBJ_TYPE_DATE, -1, null),
					field("items", 3, DTOFieldDef.OBJ_TYPE_ARRAYLIST_WITH_DTO, ITEM, itemParent) };
			dtoInfos = new DtoInfo[] { new DtoInfo(ORDER, GROUP, "Order", "test", order, 3, new short[] { ITEM }, (short) 1),
					new DtoInfo(ITEM, GROUP, "Item", "test", item, 1, new short[] { ORDER }, (short) 0) };
		}

		/**
		 * An index outside 0..1 throws ArrayIndexOutOfBoundsException.
		 */
		public DtoInfo getDtoInfo(int dtoIndex) {
			return dtoInfos[dtoIndex];
		}
	}

	public static class CreatorFac extends DtoCreatorFacCl {
		public CreatorFac() {
			dtoGroup = GROUP;
			dtoGroupName = "Test";
		}

		public void initDtoHolders() {
		}

		/**
		 * Each call returns a new anonymous creator with its own dto field; getDto and
		 * getCachedDto return whatever setNewDto or setDto last stored, and null before that. The
		 * int index is narrowed to short.
		 */
		public BaseDtoCreatorCl getDtoCreatorCl(int dtoIndex) {
			return new BaseDtoCreatorCl() {
				public ClientDtoBase setNewDto() {
					return dto = getNewDto();
				}

				public void setDto(ClientDtoBase d) {
					dto = d;
				}

				public ClientDtoBase getNewDto() {
					try {
						return new ClientDtoBase((short) dtoIndex, GROUP);
					} catch (Exception e) {
						// Wrapped in an unchecked exception, so getNewDto needs no throws clause.
						throw new IllegalStateException(e);
					}
				}

				public ClientDtoBase getDto() {
					return dto;
				}

				public ClientDtoBase getCachedDto() {
					return dto;
				}
			};
		}

		public BaseDtoCreatorCl getDtoCreatorCl(String cnstClassName) {
			return null;
		}

		public BaseDtoCreatorCl[] getDtoCreatorsCl() {
			return null;
		}

		public HashMap getDtoCreatorsMapCl() {
			return null;
		}

		public DtoCreatorFacCl getNewDtoCreatorFacCl() {
			return new CreatorFac();
		}

		public int getDtoGroupVersion() {
			return 1;
		}
	}

	/**
	 * Creates new factory instances on every call, and every order or item build calls it.
	 */
	public static void register() {
		DtoGroupInfoFac.registerDtoGroupInfoFac(new InfoFac(), GROUP);
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new CreatorFac());
	}

	public static ClientDtoBase order(String name, Integer count) throws Exception {
		register();
		ClientDtoBase o = new ClientDtoBase(ORDER, GROUP);
		o.setValue(0, name);
		// count may be null, as DtoSorterTest passes for a row that has no count.
		o.setValue(1, count);
		return o;
	}

	public static ClientDtoBase item(String text) throws Exception {
		register();
		ClientDtoBase i = new ClientDtoBase(ITEM, GROUP);
		i.setValue(0, text);
		return i;
	}
}
