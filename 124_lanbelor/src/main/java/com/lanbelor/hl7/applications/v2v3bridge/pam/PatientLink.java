/*
 * Turns an incoming patient link message into an ADT^A31 update notification and forwards it to a
 * V2 listener on localhost port 2902. The listener's reply is returned as the answer to the
 * sender. The static builder createADT_A31Message does the conversion on its own: it creates an
 * empty version 2.5 ADT_A05 message, copies selected MSH and EVN fields from the link message, and
 * gathers the patient identifiers of one or both PID segments into a single PID-3. execute calls
 * the builder with -1, so the identifiers of both segments are merged. Any failure on the way is
 * logged and answered with an error acknowledgement built from the incoming message.
 */
package com.lanbelor.hl7.applications.v2v3bridge.pam;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.Util;
import com.lanbelor.hl7.applications.v2v3bridge.command.MakeACKError;
import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.hl7v3.mapping.MappingException;
import com.lanbelor.hl7v3.mapping.Pair;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Bridge application for link messages that stays in V2 end to end; unlike the PAM handlers below,
 * it never calls a V3 consumer.
 */
public class PatientLink extends BridgeApplication
{

    public PatientLink( DeviceConfiguration deviceConfiguration ) throws ApplicationException
    {
        // Passes the device configuration to the base class; this class declares no fields of its
        // own.
        super( deviceConfiguration );
    }

    @Override
    public Message execute( Message in, List<Pair<String, String>> updatableFields,
            STL log_message, Element[] assertions ) throws ApplicationException
    {
        try
        {
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientLink.processMessage start" );

            // Times only the conversion step; startTime is taken again before the send, so each
            // log line reports its own step.
            long startTime = System.currentTimeMillis();

            // Merge the IDs of both PID segments into an update notification
            Message punMessage = createADT_A31Message( in, -1 );

            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientLink.processMessage: incoming V2 message converted in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientLink.processMessage: Patient Update notification Message created:\n"
                    + punMessage );

            // Forward the A31 message to the local MLLP server relaying to the PIX Manager
            startTime = System.currentTimeMillis();
            // Host and port are fixed here rather than read from the device configuration. The
            // reply is returned as is, with no check of its acknowledgement code, so an error
            // answer from the far side reaches the sender unchanged.
            Message v2response = Util.sendAndReceiveV2Message( punMessage, "localhost", 2902, log_message );
            log_message.info( CommandUtils.currentTime()
                    + ":[OK]PatientLink.processMessage: PIX Consumer call ends in "
                    + ( System.currentTimeMillis() - startTime ) + " ms" );

            return v2response;
        }
        catch ( Throwable e )
        {
            // Throwable is caught, so errors as well as exceptions from building or sending end
            // here, and the sender gets what MakeACKError builds from the incoming message and the
            // cause instead of an exception.
            log_message.error( CommandUtils.currentTime() + ":[ERROR]PatientLink.processMessage", e );
            return new MakeACKError( in, e ).execute();
        }
    }

    /**
     * Builds an ADT^A31 (ADT_A05 structure) message from the MSH, EVN and PID segments of a link message.
     *
     * @param linkMsg the incoming link message
     * @param pidIndex 0 to take the IDs of PID, 1 those of PID2, -1 those of both
     * @return the update notification message
     */
    @SuppressWarnings( "deprecation" )
    public static Message createADT_A31Message( Message linkMsg, int pidIndex ) throws Exception
    {
        // Segment and message type names
        final String PID_STRING = "PID";
        final String EVN_STRING = "EVN";
        final String MSH_STRING = "MSH";
        final String PID2_STRING = "PID2";
        final String ADT_STRING = "ADT";
        final String A31_STRING = "A31";
        final String ADT_A05_STRING = "ADT_A05";

        // The output version is fixed at 2.5 whatever the version of the link message, so the
        // class name resolves to the ADT_A05 message class of HAPI's 2.5 model package.
        String version = "2.5";
        //Instantiate returned message.
        String rspClassName = DefaultModelClassFactory.getVersionPackageName( version ) + "message." + ADT_A05_STRING;
        Message msg = null;

        try
        {
            // Reflection with the no-argument constructor yields an empty message whose segments
            // are filled by Terser below. Any failure, for example the class being absent from the
            // classpath, is rethrown as a MappingException that keeps the original cause and stack
            // trace.
            Class<?> rspClass = Class.forName( rspClassName );
            msg = (Message)rspClass.newInstance();
        }
        catch ( Exception e )
        {
            MappingException eb = new MappingException( "Can't instantiate MSG of class " + rspClassName + ": "
                    + e.getClass().getName(), e );
            eb.setStackTrace( e.getStackTrace() );
            throw eb;
        }

        Segment inMSH = (Segment)linkMsg.get( MSH_STRING );
        Segment inEVN = (Segment)linkMsg.get( EVN_STRING );
        // Input PID segments are read only as pidIndex asks: 0 picks the first PID, 1 the segment
        // named PID2, and -1 both. Any other value leaves both null, so the output PID-3 stays
        // empty.
        Segment inPID1 = null;
        Segment inPID2 = null;

        if ( pidIndex == 0 || pidIndex == -1 )
        {
            inPID1 = (Segment)linkMsg.get( PID_STRING );
        }
        if ( pidIndex == 1 || pidIndex == -1 )
        {
            inPID2 = (Segment)linkMsg.get( PID2_STRING );
        }

        // Getting these segments from the new message gives the instances inside the ADT_A05
        // structure that the Terser calls then fill.
        Segment msh = (Segment)msg.get( MSH_STRING );
        Segment pid = (Segment)msg.get( PID_STRING );
        Segment evn = (Segment)msg.get( EVN_STRING );

        // Set MSH
        Terser.set( msh, 1, 0, 1, 1, "|" );
        // MSH-1 and MSH-2, the field separator and encoding characters, are written by hand, since
        // the message starts empty and they are not copied from the input.
        Terser.set( msh, 2, 0, 1, 1, "^~\\&" );

        // Terser positions are field, then repetition counted from 0, then component and
        // subcomponent counted from 1. MSH-3 to MSH-6, the sending and receiving application and
        // facility, each copy their first three components.
        Terser.set( msh, 3, 0, 1, 1, Terser.get( inMSH, 3, 0, 1, 1 ) );
        Terser.set( msh, 3, 0, 2, 1, Terser.get( inMSH, 3, 0, 2, 1 ) );
        Terser.set( msh, 3, 0, 3, 1, Terser.get( inMSH, 3, 0, 3, 1 ) );

        Terser.set( msh, 4, 0, 1, 1, Terser.get( inMSH, 4, 0, 1, 1 ) );
        Terser.set( msh, 4, 0, 2, 1, Terser.get( inMSH, 4, 0, 2, 1 ) );
        Terser.set( msh, 4, 0, 3, 1, Terser.get( inMSH, 4, 0, 3, 1 ) );

        Terser.set( msh, 5, 0, 1, 1, Terser.get( inMSH, 5, 0, 1, 1 ) );
        Terser.set( msh, 5, 0, 2, 1, Terser.get( inMSH, 5, 0, 2, 1 ) );
        Terser.set( msh, 5, 0, 3, 1, Terser.get( inMSH, 5, 0, 3, 1 ) );

        Terser.set( msh, 6, 0, 1, 1, Terser.get( inMSH, 6, 0, 1, 1 ) );
        Terser.set( msh, 6, 0, 2, 1, Terser.get( inMSH, 6, 0, 2, 1 ) );
        Terser.set( msh, 6, 0, 3, 1, Terser.get( inMSH, 6, 0, 3, 1 ) );

        // MSH-7 and MSH-8 copy only their first component.
        Terser.set( msh, 7, 0, 1, 1, Terser.get( inMSH, 7, 0, 1, 1 ) );
        Terser.set( msh, 8, 0, 1, 1, Terser.get( inMSH, 8, 0, 1, 1 ) );

        // MSH-9 is not copied: the message type is always ADT^A31 with structure ADT_A05, whatever
        // type the link message had.
        Terser.set( msh, 9, 0, 1, 1, ADT_STRING );
        Terser.set( msh, 9, 0, 2, 1, A31_STRING );
        Terser.set( msh, 9, 0, 3, 1, ADT_A05_STRING );

        // MSH-10, MSH-11 (two components), MSH-12, MSH-13, MSH-15, MSH-18 and MSH-19 come from the
        // input, while fields 14, 16 and 17 stay empty. MSH-12 therefore carries the link
        // message's version while the structure comes from the 2.5 classes.
        Terser.set( msh, 10, 0, 1, 1, Terser.get( inMSH, 10, 0, 1, 1 ) );
        Terser.set( msh, 11, 0, 1, 1, Terser.get( inMSH, 11, 0, 1, 1 ) );
        Terser.set( msh, 11, 0, 2, 1, Terser.get( inMSH, 11, 0, 2, 1 ) );

        Terser.set( msh, 12, 0, 1, 1, Terser.get( inMSH, 12, 0, 1, 1 ) );
        Terser.set( msh, 13, 0, 1, 1, Terser.get( inMSH, 13, 0, 1, 1 ) );
        Terser.set( msh, 15, 0, 1, 1, Terser.get( inMSH, 15, 0, 1, 1 ) );
        Terser.set( msh, 18, 0, 1, 1, Terser.get( inMSH, 18, 0, 1, 1 ) );
        Terser.set( msh, 19, 0, 1, 1, Terser.get( inMSH, 19, 0, 1, 1 ) );

        // setting EVN
        Terser.set( evn, 1, 0, 1, 1, A31_STRING );
        // EVN-1 above is fixed to A31. EVN-2 and EVN-4 come from the link message, and EVN-3 is
        // left empty.
        Terser.set( evn, 2, 0, 1, 1, Terser.get( inEVN, 2, 0, 1, 1 ) );
        Terser.set( evn, 4, 0, 1, 1, Terser.get( inEVN, 4, 0, 1, 1 ) );

        // EVN-5 copies ten components; component 9 copies two subcomponents, and every other
        // component copies only its first.
        Terser.set( evn, 5, 0, 1, 1, Terser.get( inEVN, 5, 0, 1, 1 ) );
        Terser.set( evn, 5, 0, 2, 1, Terser.get( inEVN, 5, 0, 2, 1 ) );
        Terser.set( evn, 5, 0, 3, 1, Terser.get( inEVN, 5, 0, 3, 1 ) );
        Terser.set( evn, 5, 0, 4, 1, Terser.get( inEVN, 5, 0, 4, 1 ) );
        Terser.set( evn, 5, 0, 5, 1, Terser.get( inEVN, 5, 0, 5, 1 ) );
        Terser.set( evn, 5, 0, 6, 1, Terser.get( inEVN, 5, 0, 6, 1 ) );
        Terser.set( evn, 5, 0, 7, 1, Terser.get( inEVN, 5, 0, 7, 1 ) );
        Terser.set( evn, 5, 0, 8, 1, Terser.get( inEVN, 5, 0, 8, 1 ) );
        Terser.set( evn, 5, 0, 9, 1, Terser.get( inEVN, 5, 0, 9, 1 ) );
        Terser.set( evn, 5, 0, 9, 2, Terser.get( inEVN, 5, 0, 9, 2 ) );
        Terser.set( evn, 5, 0, 10, 1, Terser.get( inEVN, 5, 0, 10, 1 ) );

        // setting PID
        int pid1IdsNumber = 0;

        // pid1IdsNumber stays 0 when the first PID is not read, so the PID2 identifiers then start
        // at repetition 0.
        if ( inPID1 != null )
        {
            // The length of the field array is the number of PID-3 repetitions in the input. Each
            // repetition copies CX.1, the identifier, and the three subcomponents of CX.4.
            pid1IdsNumber = inPID1.getField( 3 ).length;

            for ( int i = 0; i < pid1IdsNumber; i++ )
            {
                Terser.set( pid, 3, i, 1, 1, Terser.get( inPID1, 3, i, 1, 1 ) );
                Terser.set( pid, 3, i, 4, 1, Terser.get( inPID1, 3, i, 4, 1 ) );
                Terser.set( pid, 3, i, 4, 2, Terser.get( inPID1, 3, i, 4, 2 ) );

                Terser.set( pid, 3, i, 4, 3, Terser.get( inPID1, 3, i, 4, 3 ) );
            }
        }
        if ( inPID2 != null )
        {
            int pid2IdsNumber = inPID2.getField( 3 ).length;

            for ( int i = 0; i < pid2IdsNumber; i++ )
            {
                // PID2 identifiers are appended after those of the first PID. Example: with two
                // IDs in PID, three in PID2 and pidIndex -1, output repetitions 0 and 1 come from
                // PID, and 2, 3 and 4 come from PID2.
                Terser.set( pid, 3, ( pid1IdsNumber + i ), 1, 1, Terser.get( inPID2, 3, i, 1, 1 ) );
                Terser.set( pid, 3, ( pid1IdsNumber + i ), 4, 1, Terser.get( inPID2, 3, i, 4, 1 ) );
                Terser.set( pid, 3, ( pid1IdsNumber + i ), 4, 2, Terser.get( inPID2, 3, i, 4, 2 ) );
                Terser.set( pid, 3, ( pid1IdsNumber + i ), 4, 3, Terser.get( inPID2, 3, i, 4, 3 ) );
            }
        }

        // Only MSH, EVN and PID are filled by this method.
        return msg;
    }

    @Override
    protected String getAction()
    {
        // Reuses the encounter action label that the pre-admit handlers return.
        return "HL7 BRIDGE ENCOUNTER";
    }
}
