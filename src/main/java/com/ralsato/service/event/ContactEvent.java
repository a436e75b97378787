/*
 * Groups the events posted on the bus for contact operations. Most extend Base, which keeps the
 * BaseResponse and logs its message at error level when it is not the SUCCESS instance.
 * DeleteFailed wraps an exception through ErrorEvent, and the image events carry only a contact id
 * and a bitmap, with no response.
 */
package com.ralsato.service.event;

import android.graphics.Bitmap;

import com.ralsato.model.common.BaseResponse;
import com.ralsato.model.contact.Contact;
import com.ralsato.model.contact.ContactList;

import timber.log.Timber;

public class ContactEvent
{

    public static class Base
    {
        /**
         * theResponse must be non-null, since every value other than SUCCESS has its message read.
         * DeviceEvent.UpdateProfile also extends this class.
         */
        public Base(BaseResponse theResponse)
        {
            this.response = theResponse;

            if (this.response != BaseResponse.SUCCESS)
            {
                Timber.e(this.response.message);
            }
        }

        /**
         * Final and set once, so every subscriber sees the response the event was created with.
         */
        public final BaseResponse response;
    }

    //************************************************************************************
    // Get Contacts success
    //************************************************************************************
    public static final class GetContacts extends Base
    {
        public GetContacts(BaseResponse theResponse, ContactList theContacts)
        {
            super(theResponse);
            this.contactList = theContacts;
        }

        public final ContactList contactList;
    }

    //************************************************************************************
    // Add Contact success
    //************************************************************************************
    public static final class Add extends Base
    {
        /**
         * The contact is stored as given, even when the response reports a failure.
         */
        public Add(BaseResponse theResponse, Contact theContact)
        {
            super(theResponse);
            this.contact = theContact;
        }

        public final Contact contact;
    }

    //************************************************************************************
    // Edit Contact success
    //************************************************************************************
    public static final class Edit extends Base
    {
        public Edit(BaseResponse theResponse, Contact theContact)
        {
            super(theResponse);
            this.contact = theContact;
        }

        public final Contact contact;
    }

    //************************************************************************************
    // Delete Contact success
    //************************************************************************************
    public static final class Delete extends Base
    {
        /**
         * Carries only the response; the deleted contact is not identified here.
         */
        public Delete(BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

    //************************************************************************************
    // Delete Contact failure
    //************************************************************************************
    public static final class DeleteFailed extends ErrorEvent
    {
        /**
         * This failure is reported through ErrorEvent with an exception rather than a
         * BaseResponse, so Base logs nothing for it.
         */
        public DeleteFailed(Exception exception)
        {
            super(exception);
        }
    }

    //************************************************************************************
    // Get Contact Image success
    //************************************************************************************
    public static final class GetImage
    {
        /**
         * Unlike the Base events, this has no response, and a null bitmap is accepted without
         * checks.
         */
        public GetImage(int theContactId, Bitmap theImage)
        {
            this.theContactId = theContactId;
            this.theImage = theImage;
        }

        /**
         * The fields are public and not final, and Otto hands the same object to every subscriber,
         * so a change made by one subscriber is seen by the others.
         */
        public int theContactId;
        public Bitmap theImage;
    }

    //************************************************************************************
    // Get Contact Image failure
    //************************************************************************************
    public static final class GetImageFailed
    {
        /**
         * Holds only the contact id, which lets subscribers match the failure to the image request
         * it belongs to.
         */
        public GetImageFailed(int theContactId)
        {
            this.theContactId = theContactId;
        }

        public int theContactId;
    }

    //************************************************************************************
    // Add Devices success
    //************************************************************************************
    public static final class AddDevices extends Base
    {
        /**
         * This class and the two below carry only a response, so their outcome is read solely from
         * it.
         */
        public AddDevices( BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

    //************************************************************************************
    // Get Pending Invitations success
    //************************************************************************************
    public static final class GetPendingInvitations extends Base
    {
        public GetPendingInvitations(BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

    //************************************************************************************
    // Invitation Confirmed success
    //************************************************************************************
    public static final class InvitationConfirmed extends Base
    {
        public InvitationConfirmed(BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

}
