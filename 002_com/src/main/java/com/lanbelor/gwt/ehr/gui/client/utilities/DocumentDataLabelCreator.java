package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.List;

/**
 * Builds labels from selected fields of an XDS document DTO and decodes ^-separated HL7 strings
 * for person, institution and e-mail values.
 */
public class DocumentDataLabelCreator
{
    
    /**
     * Creates a label displaying document data.
     * 
     * @param documentDto The XDS document.
     * @param dtoIndex String[] contains the indices of the DocumentClientDto parameters and child dtos, that should be displayed in the created label.
     *            The label will represent the concatenated values of the selected parameters.<br>
     *            <br>
     *            Possible indices:<br>
     *            <br>
     *            <b>Appendix 19:Creation Time</b> <br>
     *            <b>Appendix 20:Legal Authenticator</b> <br>
     *            <br>
     *            Examples:<br>
     *            {"2"} = Displays the title of the document. <br>
     *            {"19","20"} = Displays the creation time and the name of the legal authenticator. <br>
     *            {"2","c.13","c.14"} = Displays the title, the formatCode and one parameter of the child with index 14. (See the parameters of the child for a list of indices) <br>
     *            {"15", "17", "18", "19","c.14.1" } = Displays the entry UUID, the service start time, the service stop time, the creation Time and the name of the person of the author described in child dto 14 at index 1.<br>
     * @param isLinkLabel Set this true, if you want to create a link label. If you choose false, a normal Label will be returned.
     * @return Gibt ein Label mit den gewünschten Werten des Dokuments zurück (@see <b> The dtoIndex parameter.</b>
     * @throws Exception
     */
    public static Label createLabel(DocumentClientDto documentDto, String[] dtoIndex, boolean isLinkLabel) throws Exception
    {
        // A null or empty index array yields an empty plain label, even when a link label was
        // asked for.
        if (dtoIndex == null || dtoIndex.length == 0)
        {
            return new Label("");
        }
        StringBuffer buffer = new StringBuffer();
        // Every index appends its text plus one separator space; the final trim removes only
        // leading and trailing spaces, so a skipped value leaves a double space inside.
        for (int i = 0; i < dtoIndex.length; i++)
        {
            // Creation time
            if (dtoIndex[i].equals("19"))
            {
                // The stored creation time is a UTC digit string; it is shifted to client time
                // before formatting, and a null result is skipped.
                String date = EhrDateTimeFormater.formatDate(EhrDateTimeFormater.convertUTCtoClientTime(documentDto
                        .getCreationTime()));
                if (date != null)
                {
                    buffer.append(date);
                }
            }
            // Legal authenticator
            else if (dtoIndex[i].equals("20"))
            {
                String personName = getPersonName(documentDto.getLegalAuthenticator());
                if (personName != null)
                {
                    buffer.append(personName);
                }
            }
            // Child parameter
            else if (dtoIndex[i].startsWith("c."))
            {
                // "c.13" gives child 13 with sub-index 0; "c.14.1" gives child 14 with sub-index
                // 1. Non-numeric parts throw NumberFormatException.
                String dtoChildIndex = dtoIndex[i].substring(2,
                        dtoIndex[i].length());
                int childIndex = 0;
                int childSubIndex = 0;
                // We want to extract a specified child sub parameter
                if (dtoChildIndex.contains("."))
                {
                    childIndex = new Integer(dtoChildIndex.substring(0,
                            dtoChildIndex.indexOf(".")));
                    childSubIndex = new Integer(
                            dtoChildIndex.substring(dtoChildIndex
                                    .indexOf(".") + 1, dtoChildIndex.length()));
                }
                // Get the complete child parameter
                else
                {
                    childIndex = new Integer(dtoChildIndex);
                }
                
                // A child is either a single classification or a list; only the list's first
                // element is ever shown.
                Object child = documentDto.getChildParent(childIndex);
                if (child instanceof IHEClassificationClientDto)
                {
                    buffer.append(((IHEClassificationClientDto) child)
                            .getValue());
                }
                else if (child instanceof List)
                {
                    List childList = (List) child;
                    if (childList.size() != 0)
                    {
                        Object childObject = childList.get(0);
                        if (childObject instanceof AuthorMetadataClientDto)
                        {
                            AuthorMetadataClientDto author = (AuthorMetadataClientDto) childObject;
                            if (author != null)
                            {
                                // We want to extract the author person
                                if (childSubIndex == 0)
                                {
                                    String personName = getPersonName(author
                                            .getPerson());
                                    if (personName != null)
                                    {
                                        buffer.append(personName);
                                    }
                                }
                                // We want to extract the author institution
                                else if (childSubIndex == 1)
                                {
                                    // Only the first institution is shown, cut at its first ^.
                                    if (author.getInstitution() != null
                                            && author.getInstitution().size() != 0)
                                    {
                                        String authorInstitution = (String) author
                                                .getInstitution().get(0);
                                        buffer
                                                .append(getInstitutionName(authorInstitution));
                                    }
                                }
                                // Other child sub parameters
                                else
                                {
                                    // Other sub-indices go to the author's own indexed values,
                                    // rendered like top-level values.
                                    Object authorChild = author
                                            .getValue(new Integer(childSubIndex));
                                    if (authorChild instanceof String)
                                    {
                                        // Plain strings get an extra space beyond the separator;
                                        // array and list values contribute only their first
                                        // element.
                                        buffer.append(authorChild + " ");
                                    }
                                    else if (authorChild instanceof String[])
                                    {
                                        String[] values = (String[]) authorChild;
                                        if (values.length != 0)
                                        {
                                            buffer.append(values[0]);
                                        }
                                    }
                                    else if (authorChild instanceof List)
                                    {
                                        List<String> values = (List<String>) authorChild;
                                        if (values.size() != 0)
                                        {
                                            buffer.append(values.get(0));
                                        }
                                    }
                                }
                            }
                        }
                        else if (childObject instanceof IHEClassificationClientDto)
                        {
                            buffer
                                    .append(((IHEClassificationClientDto) childObject)
                                            .getValue());
                        }
                    }
                }
            }
            else
            {
                // Any other index must be a number; it selects a DocumentClientDto value whose
                // type decides the rendering. Values of other types add nothing.
                Object o = documentDto.getValue(new Integer(dtoIndex[i]));
                if (o instanceof String)
                {
                    buffer.append(o + " ");
                }
                else if (o instanceof String[])
                {
                    String[] values = (String[]) o;
                    if (values.length != 0)
                    {
                        buffer.append(values[0]);
                    }
                }
                else if (o instanceof List)
                {
                    List values = (List) o;
                    if (values.size() != 0)
                    {
                        Object value = values.get(0);
                        if (value instanceof String)
                        {
                            buffer.append(value);
                        }
                        else if (value instanceof IHEClassificationClientDto)
                        {
                            buffer.append(((IHEClassificationClientDto) value)
                                    .getValue());
                        }
                    }
                }
                else if (o instanceof IHEClassificationClientDto)
                {
                    buffer.append(((IHEClassificationClientDto) o).getValue());
                }
            }
            // Append separator
            buffer.append(" ");
        }
        Label label = null;
        if (isLinkLabel)
        {
            // Create link label
            label = new SpiritLinkLabel(buffer.toString().trim());
        }
        else
        {
            // Create default label
            label = new Label(buffer.toString().trim());
            // Only the plain label gets the label_normal style.
            label.setStyleName("label_normal");
        }
        
        return label;
    }
    
    /**
     * Returns the part before the first ^; "Org^1^2" gives "Org". A null argument throws
     * NullPointerException.
     */
    public static String getInstitutionName(String institution)
    {
        // Format: {HL70363
        // (Assigning Authority)}^{HL70203}^{HL70337}
        if (institution.contains("^"))
        {
            return institution.substring(0, institution.indexOf("^"));
        }
        return institution;
    }
    
    /**
     * Splits the ^-separated name into ID, surname, first name, middle name, suffix, prefix and
     * degree, then joins prefix, degree, surname and first name with spaces. "7^Last^First^^^Dr"
     * gives "Dr Last First".
     */
    public static String getPersonName(String person)
    {
        // Format: {HL7 078}
        // ^{HL7028}^{HL7048}^{HL7043}^{HL7029}^{HL7030}^{HL7030}
        if (person == null)
        {
            return null;
        }
        String[] tokens = person.split("\\^");
        // String.split drops trailing empty strings, so a value made only of ^ gives no tokens and
        // is returned unchanged.
        if (tokens == null || tokens.length == 0)
        {
            return person;
        }
        else
        {
            String surname       = null;
            String firstName     = null;
            String middleName    = null;
            String suffix        = null;
            String prefix        = null;
            String degree        = null;
            
            // A lone token, such as a value without any ^, is returned as it stands.
            if (tokens.length == 1)
            {
                return tokens[0];
            }
            
            if (tokens.length >= 2)
            {
                surname = tokens[1];
            }
            
            if (tokens.length >= 3)
            {
                firstName = tokens[2];
            }
            
            if (tokens.length >= 4)
            {
                middleName = tokens[3];
            }
            
            if (tokens.length >= 5)
            {
                suffix = tokens[4];
            }
            
            if (tokens.length >= 6)
            {
                prefix = tokens[5];
            }
            
            if (tokens.length >= 7)
            {
                degree = tokens[6];
            }
            
            person = "";
            
            if (prefix != null && prefix.length() != 0)
            {
                person = prefix + " ";
            }
            
            if (degree != null && degree.length() != 0)
            {
                person = person + degree + " ";
            }
            
            if (surname != null && surname.length() != 0)
            {
                person = person + surname + " ";
            }
            
            if (firstName != null && firstName.length() != 0)
            {
                person = person + firstName + " ";
            }
            
            return person.trim();
        }
    }
    
    public static String getEMail(String emailXTN)
    {
        // Format: ^^Internet^user@mail.example
        if (emailXTN.indexOf("^^Internet^") == -1)
        {
            return emailXTN;
        }
        // 11 is the length of "^^Internet^"; the cut assumes the marker starts the value, so
        // "^^Internet^a@b" gives "a@b". A null argument throws NullPointerException.
        return emailXTN.substring(11, emailXTN.length());
    }
}
