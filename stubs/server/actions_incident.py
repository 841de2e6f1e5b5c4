# Stand-in for the app's backend server: incident reports of a site (list, types, details, delete, report with a photo).
import datetime

from frame import action, ok, err, DB, now, store_file, file_url


def reported_ts(text):
    """'yyyy-MM-dd HH:mm:ss' -> the app's 'MMM dd, yyyy, h:mm:ss a', e.g. 'Mar 05, 2020, 4:07:12 PM'."""
    t = datetime.datetime.strptime(text, '%Y-%m-%d %H:%M:%S')
    months = 'Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec'.split()
    return '%s %02d, %d, %d:%02d:%02d %s' % (months[t.month - 1], t.day, t.year, t.hour % 12 or 12, t.minute, t.second,
                                             'AM' if t.hour < 12 else 'PM')


def find_incident(seq):
    for inc in DB['incidents']:
        if inc['incident_seq'] == seq:
            return inc
    return None


@action('GET_ALL_INCIDENTS')
def get_all_incidents(req):
    site = req.f.get('site_seq', '')
    if not site:
        return err('MISSING_INPUT')
    rows = sorted((i for i in DB['incidents'] if i['site_seq'] == site), key=lambda i: i['reported_at'], reverse=True)
    return ok([{'incident_seq': i['incident_seq'], 'incident_title': i['incident_title'],
                'reported_ts': reported_ts(i['reported_at']), 'reported_by': i['reported_by']} for i in rows])


@action('GET_INCIDENT_TYPES')
def get_incident_types(req):
    return ok([{'question_seq': t['question_seq'], 'question_text': t['question_text']} for t in DB['incident_types']])


@action('GET_INCIDENT_DETAILS')
def get_incident_details(req):
    inc = find_incident(req.f.get('incident_seq', ''))
    if inc is None:
        return err('NO_DATA_FOUND')
    image = inc['image_file']
    return ok([{'incident_seq': inc['incident_seq'], 'site_seq': inc['site_seq'], 'reported_by': inc['reported_by'],
                'incident_title': inc['incident_title'], 'reported_ts': reported_ts(inc['reported_at']),
                'incident_desc': inc['incident_desc'],
                'image_file': image if image.startswith('http') else file_url(image)}])


@action('DELETE_INCIDENT')
def delete_incident(req):
    inc = find_incident(req.f.get('incident_seq', ''))
    if inc is None:
        return err('NO_DATA_FOUND')
    DB['incidents'].remove(inc)
    return ok()


@action('REPORT_INCIDENT')
def report_incident(req):
    f = req.f
    upload = req.files.get('INPUT_FILE')
    if not (f.get('reported_by') and f.get('title', '').strip() and f.get('description', '').strip()
            and f.get('site_seq') and upload and upload[1]):
        return err('MISSING_INPUT')
    seq = str(max([int(i['incident_seq']) for i in DB['incidents']] + [0]) + 1)
    DB['incidents'].append({'incident_seq': seq, 'site_seq': f['site_seq'], 'reported_by': f['reported_by'],
                            'incident_title': f['title'], 'incident_desc': f['description'],
                            'reported_at': now().strftime('%Y-%m-%d %H:%M:%S'),
                            'image_file': store_file(upload[0], upload[1])})
    return ok({'incident_seq': seq})
