package cz.nordevio.adamviewer.model;

/**
 * A new chat section to send; the same fields as a form request.
 */
public class ChatMessageRequest extends FormRequest {
}
