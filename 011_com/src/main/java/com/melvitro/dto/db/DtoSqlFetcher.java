package com.melvitro.dto.db;

import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.ForeignHolder;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Turns blocks of joined result rows into trees of DTOs and returns one finished root at a time. A
 * root counts as finished when a row with a different root primary key arrives, or when the last
 * block is used up. All rows of one root must therefore arrive together.
 */
public class DtoSqlFetcher<A extends DtoBase> {

    private DtoConnect connect = null;
    private SQLInfo sqlhandl = null;
    private DTOBaseHandle[] allhandles = null;

    private String lastChangeIndicatorPK = null;
    private int rootDtoDictIndex = 0;

    private HashMap<Object, DtoBase> dataH = null;
    private HashMap<Object, DtoBase> dataHStammDaten = null;

    private Filter f = null;

    private boolean usePKOrderBy = false;
    private boolean onlyOneHandleUsed = false;

    private int rootCnt = 0;
    private int rowCnt = 0;
    private int dtoCntAdded = 0;
    private int dtoCntReceived = 0;

    public DtoSqlFetcher(DtoConnect connect, Filter f) throws Exception {
        _init(connect, f);
    }

    private void _init(DtoConnect connect, Filter f) throws Exception {

        this.connect = connect;
        this.f = f;

        // Must run before SQLInit below. It may add an order by to the first filter element, which
        // only counts if it is already set when the filter is handed to SQLInit.
        allhandles = _createHanldes();

        // create hash for faster access
        dataH = new HashMap<Object, DtoBase>();
        dataHStammDaten = new HashMap<Object, DtoBase>();

        connect.SQLInit(f);
    }

    private DTOBaseHandle[] _createHanldes() throws Exception {

        // extract the DTOBaseHandle 

        Vector<FilterElement> filterel = f.getResultVector();

        // An empty result vector is refused here, so at least one handle always exists below.
        if (filterel.size() == 0) {
            // User must call filter.createFetchResult....
            throw new Exception("No DtoHandle found -> use 'filter.createFetchResult....'");
        }
        if (filterel.size() == 1) {
            // only one handle 
            // the last changed parent pk is not nedded, only the primary key

            onlyOneHandleUsed = true;
        }


        // get the first handle
        DTOBaseHandle rootDtoHandle = filterel.elementAt(0).getDTOBaseUtil();

        // get the dto index creator fac for this dto handle
        // erstelle den handles
        DTOBaseHandle[] allh = new DTOBaseHandle[DtoGroupCreatorFac.getCreatorFac(rootDtoHandle.getDtoGroupIndex()).getDtoCreators().length];

        // The array is sized by the creators of the root's group and indexed by dict index, so
        // every handle must belong to that group. Slots for types not in the filter stay null.
        for (int i = 0; i < filterel.size(); i++) {

            FilterElement fe = filterel.elementAt(i);

            // get the handle
            DTOBaseHandle DTOHandler = fe.getDTOBaseUtil();

            // speicher alle verwendeten handles
            allh[DTOHandler.getDtoDictIndex()] = DTOHandler;

            // find the root dto handle, macht die daten verschmelzung 
            if (i == 0) {

                // set the root dto index for the merger of the dto tree
                rootDtoDictIndex = DTOHandler.getDtoDictIndex();

                // Wenn es nur den 'eine' Root handle gibt und keine join bedingung
                // dann braucht auch kein order by gemacht werden weil es keine
                // probleme mit der dto verschmelzung gibt.

                // fall 1 : nur die root tabelle wird verwendet
                // fall 2 : verschmelzung mehrerer tabellen
                // fall 3 : nur die root tabelle wird verwendet aber ordnungsgemässes orderBy wird erzwungen - distinct
                if ((fe.isAvoidAutoOrderBy() == false) && (fe.isOrderBy() || fe.isDistinct() || filterel.size() != 1)) {
                    // (fe.orderby == true() || fe.distinct != null) - klar

                } else {
                    // Only the first element decides ordering. No order by is added when auto
                    // order by is avoided, or when a single table has neither order by nor
                    // distinct, since then nothing needs merging.
                    connect.stl().trace("isAvoidAutoOrderBy is true ( OR no order by set and no distinct and fitler size == 1 ) - do not use order by");
                    continue;
                }

                // ... es gibt eine verschmelzung dann wichtig
                if (filterel.size() > 1) {
                    // check is a order by set ( NOT for columns )
                    if (fe.isOrderBy() == false && fe.isDistinct() == false) {
                        // With joins and no ordering of its own, an order by is added to the root
                        // element. This groups the rows per root so the per-root merge holds; it
                        // also enables clearing dataH per root.
                        usePKOrderBy = true;
                        connect.stl().trace("use auto PKOrderBy -> filter size > 1 and NO orderBy and NO distsinct");

                        // Add here the autoOrderBy Count
                        if ((fe.isOrderBy() == false) && (fe.isDistinct() == false)) {
                            fe.createOrderBy(0, true);
                        }
                    }
                }
            }
        }

        return allh;
    }

    public SQLInfo allAndInfo() throws Exception {
        // Drains the fetcher. setResultList then empties the row vector and hash of the block, so
        // the returned info holds only the finished roots.
        ArrayList<DtoBase> list = new ArrayList<DtoBase>();
        DtoBase dto = null;
        while ((dto = next()) != null) {
            list.add(dto);
        }
        sqlhandl.setResultList(list);
        return sqlhandl;
    }

    public ArrayList<A> all() throws Exception {
        ArrayList<A> list = new ArrayList<A>();
        A dto = null;
        while ((dto = next()) != null) {
            list.add(dto);
        }
        return list;
    }

    /**
     * get the next completely merged dto root object
     *
     * @return the next root dto or null if there are no more
     * @throws Exception
     */
    public A next() throws Exception {

        // _next returns null both when a block is used up and at the end. The loop fetches further
        // blocks until a root is finished or the last block is empty.
        DtoBase dto = null;

        // first time called or vector is empty, load next dtos
        while ((dto = _next()) == null) {

            // end of table reached
            if (sqlhandl.getRootDataV().size() == 0 && sqlhandl.isLastRow() == true) {
                break;
            }
        }

        // possable the last indicator is not found , get now
        if (sqlhandl.isLastRow() == true && sqlhandl.getRootDataV().size() == 0 && lastChangeIndicatorPK != null) {

            // zumm ende am letzen das get.
            dto = getDtoFromDataH(rootDtoDictIndex, lastChangeIndicatorPK);
            // The final root has no following row to close it, so it is taken from the hash here.
            // Resetting the key makes the next call return null.
            lastChangeIndicatorPK = null;

            if (connect.stl().shouldLog().debug()) {
                connect.stl().debug(" SqlInfo: " + sqlhandl);
            }
        }

        // null marks the end. The hashes are cleared then, as far as clearDataH allows.
        if (dto != null) {
            rootCnt++;
        } else {
            // clear data to free mem
            clearDataH();
        }

        return (A) dto;
    }

    /**
     * merges the received rows until a root dto is complete
     *
     * @return the completed root dto or null if a new block must be received
     * @throws Exception
     */
    private DtoBase _next() throws Exception {

        // first time or new block elements -> receive next block
        if (sqlhandl == null || (sqlhandl.getRootDataV().size() == 0 && sqlhandl.isLastRow() == false)) {
            // A new block is fetched only when the current one is used up and more rows remain.
            // After the last block this is skipped and _next returns null.
            sqlhandl = this._nextSql();
        }

        // verschmelze einträge
        Vector<Vector<DtoBase>> rootDataV = sqlhandl.getRootDataV();

        while (rootDataV.size() > 0) {

            // A row that closes a root stays at index 0 and is checked again on the next call, now
            // with lastChangeIndicatorPK null. That second pass clears per-root data and starts
            // the new root.
            rowCnt++;
            // immer vorne zum verschmezen

            Vector<DtoBase> rowV = rootDataV.elementAt(0);
            // check if we have for the last indexPK a simple dto or a dto tree
            // for a simple we have already received them from the database,
            // for a dto tree we have to wait for the end of the father node.


            if (_checkRow(rowV) == true && lastChangeIndicatorPK != null) {

                // danach wurde gefunden und zusammengebaut
                DtoBase basedto = getDtoFromDataH(rootDtoDictIndex, lastChangeIndicatorPK);

                // entferne es aus der liste
                removeDtoFromDataH(rootDtoDictIndex, lastChangeIndicatorPK);

                // aktualisiere den lastWriteKey
                lastChangeIndicatorPK = null;

                // es wurde gefunden - stoppe und gebe zurück
                // immer nur eins zu einem mal
                return basedto;

            }

            // das erste element wurde nicht gefunden, also immer den ersten entfernen
            rootDataV.removeElementAt(0);


            // loop thru all dto in this row and find the root
            for (int i = 0; i < rowV.size(); i++) {

                DtoBase dto = rowV.elementAt(i);

                int index = dto.getDtoDictIndex();
                // Every DTO in a row must be of a type present in the filter; otherwise handle is
                // null.
                DTOBaseHandle handle = allhandles[index];

                // save the lastChangeIndicatorPK
                if (rootDtoDictIndex == index) {
                    // get the primary key
                    lastChangeIndicatorPK = (String) dto.getValue(0); // get Pk
                }

                // loop thru all foreign key and find the valid one by dto dictionary index
                Vector<ForeignHolder> foreign = handle.getVecForeign();

                // Each foreign holder names a column of this DTO holding a parent key, plus the
                // parent's type. The DTO is attached only if that parent is in a hash.
                for (int j = 0; j < foreign.size(); j++) {
                    ForeignHolder fholder = foreign.get(j);
                    int pindex = fholder.getMyIndex();					// hole den foreignkey

                    // A null or empty key means the outer join found no parent row, so nothing is
                    // attached.
                    String parentID = (String) dto.getValue(pindex); // get Pk

                    // nur an der parent DTO wird der auch angehängt
                    // diese steht in verbindung mit der child DTO

                    // PARENTID kann null sein -> Condition "ON" wurde nicht gefunden -> optionaler Datensatz wurde anscheinend nicht gefunden
                    if (parentID != null && parentID.length() >= 1) {

                        // hole den parent dto der zur parentID im loaded data exisitert und erzeuge den verbund
                        DtoBase parentDto = this.getDtoFromDataH(fholder.getDtoDictIndex(), parentID);

                        // child list is allways in the parent if existing
                        if (parentDto != null) {
                            // nur wenn beim hinzufügen aktiv
                            if (dto.getExtObj() != null) {
                                // Only DTOs newly stored by addToDataH for this row carry the
                                // marker, which is cleared after the row. A child repeated across
                                // joined rows is therefore attached once. Stammdaten DTOs are
                                // marked on every row.
                                parentDto.addOrSetDto(dto);
                            }
                        }
                    }
                }

                // nachher auf den default setzen 
                dto.setExtObj(null);
            }
        }


        return null; // his is no new row - receive new dto
    }

    /**
     * adds the dtos of a row to the data hash and checks if a new root dto starts
     *
     * @param rowV
     * @return true if the row starts a new root dto
     * @throws Exception
     */
    private boolean _checkRow(Vector<DtoBase> rowV) throws Exception {

        // Every DTO of the row is added to the hash, including the new root when true is returned.
        boolean found = false;

        Enumeration<DtoBase> en = rowV.elements();
        while (en.hasMoreElements()) {
            DtoBase dto = en.nextElement();

            // if there is no more the last indicator and we reach the rot node 
            // clear the data hash
            if (dto.getDtoDictIndex() == rootDtoDictIndex && lastChangeIndicatorPK == null) {

                // At the first row, and after a root has been handed out, per-root data is dropped
                // before the DTOs of the new root are added.
                clearDataH();
            }

            // and this dto is from the root dto type with a different pk
            if (rootDtoDictIndex == dto.getDtoDictIndex() && lastChangeIndicatorPK != null && lastChangeIndicatorPK.equals(dto.getValue(0)) == false) {
                found = true;	// neuer root
            }

            addToDataH(dto);
        }

        return found;
    }

    /**
     * adds a dto to the dto dictionary if not exists
     *
     * @param dto
     */
    private boolean addToDataH(DtoBase dto) {

        // Keys by value 0 only, so DTOs of different types share one key space in each hash.
        // Stammdaten DTOs overwrite any earlier entry. Others keep the first instance seen.
        boolean added = false;
        dtoCntReceived++;

        // stammdaten dtos are kept in their own hash
        if (onlyOneHandleUsed == false && allhandles[dto.getDtoDictIndex()].isStammDatenDto()) {
            dtoCntAdded++;
            dataHStammDaten.put(dto.getDtoValue(0), dto);
            dto.setExtObj("a"); // merke du warst aktiv hinzugefügt seid damit
            added = true;

        } else {
            //wenn es noch nicht vorhanden ist, hinzufügen
            if (dataH.containsKey(dto.getDtoValue(0)) == false) {
                dtoCntAdded++;
                dataH.put(dto.getDtoValue(0), dto);
                dto.setExtObj("a"); // merke du warst aktiv hinzugefügt seid damit
                added = true;
            }
        }

        return added;
    }

    /**
     * delivers the dto by the key from the data hash map
     *
     * @param pk
     * @return
     */
    private DtoBase getDtoFromDataH(int dtoDicIndex, String pk) {

        // Returns null for types not used in the filter.
        if (allhandles[dtoDicIndex] == null) {
            return null;
        }

        // stammdaten dtos are kept in their own hash
        if (onlyOneHandleUsed == false && allhandles[dtoDicIndex].isStammDatenDto()) {
            return dataHStammDaten.get(pk);
        } else {
            return dataH.get(pk);
        }
    }

    /**
     * entfernt aus dem datenhash ein element
     *
     * @param pk
     */
    private void removeDtoFromDataH(int dtoDicIndex, String pk) {

        // stammdaten dtos are kept in their own hash
        if (onlyOneHandleUsed == false && allhandles[dtoDicIndex].isStammDatenDto()) {
            dataHStammDaten.remove(pk);
        } else {
            dataH.remove(pk);
        }
        return;
    }

    private void clearDataH() {

        // With one handle everything is cleared. With joins, dataH is cleared only under auto PK
        // ordering, where a finished root cannot reappear, and Stammdaten are never cleared. With
        // a user order by or distinct, dataH keeps every DTO for the fetcher's lifetime.
        if (this.onlyOneHandleUsed == true) {
            // nur bei einem handle werden immer alle entfernt
            dataH.clear();
            dataHStammDaten.clear();
        } else {
            // nur bei der verschmelzung ohne stammdaten dto machn es
            if (usePKOrderBy) {
                dataH.clear();
            }
        }

    }


    /**
     * liest den nächsten block vom jdbc ein
     *
     * @return sql info holding the new rows
     * @throws Exception
     */
    private SQLInfo _nextSql() throws Exception {
        return connect.SQLMore();
    }
}
