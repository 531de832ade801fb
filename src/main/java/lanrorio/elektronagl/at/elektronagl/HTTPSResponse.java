package lanrorio.elektronagl.at.elektronagl;

/**
 * key/value Speichervariable für die Statusmeldung, die vom Server geliefert wird
 */

public class HTTPSResponse {

    //Variablen deklarieren
    String Status;
    /**
     * Gson fills these fields by name from the JSON keys Status and Message.
     */
    String Message;

    public void setMessage(String Message){

        this.Message = Message;
    }
    public void setStatus(String Status){

        this.Status = Status;
    }

    public String getMessage() {
        return Message;
    }
    public String getStatus(){
        return Status;
    }





}
